/*
 * Lists each object of R's global environment as "name : class" and imports the selected one
 * through DataFrame.transfer. updateObjects refills the parallel arrays names and classes and the
 * list model in the same order, so the list's selected index picks the matching name and class in
 * the Import handler. Import finds nothing until updateObjects has run.
 */
package R;

import TAD.TRAD;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.rosuda.REngine.REXP;

/**
 * The objects of R's global environment with their classes. Import makes the selected one a
 * relation of the open document, or of a new one.
 */
public class ObjectPanel extends JPanel {
	TRAD env;
	REnv rEnv;
	String[] names = new String[0];
	String[] classes = new String[0];
	DefaultListModel<String> objectList = new DefaultListModel<String>();
	JList<String> list = new JList<String>( objectList );
	JCheckBox newdocBox = new JCheckBox( "new document" );
	JButton importButton = new JButton( "Import" );

	ObjectPanel( TRAD env, REnv rEnv ){
		this.env = env;
		this.rEnv = rEnv;
		setLayout( new BorderLayout() );
		add( new JScrollPane( list ), BorderLayout.CENTER );
		JPanel buttons = new JPanel();
		buttons.add( importButton );
		buttons.add( newdocBox );
		add( buttons, BorderLayout.SOUTH );
		importButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e ){
				int i = list.getSelectedIndex();
				if( i < 0 ) return;
				// Transfers into a new document when the box is ticked or when no document exists
				// yet, since there is then none to add the relation to; a non-null result is an
				// error message.
				String error = new DataFrame( env, rEnv ).transfer( names[i], classes[i], newdocBox.isSelected() | env.doc == null );
				if( error != null ) JOptionPane.showMessageDialog( ObjectPanel.this, error );
			}
		});
	}

	//-----------------------------------------------------------------------------------
	//	list the objects of the global environment with their classes, select name
	//-----------------------------------------------------------------------------------
	public void updateObjects( String name ){
		objectList.clear();
		// sapply names its result by the object names, so one call gives each object's first class
		// as the values and the names as the names attribute; an ordered factor, whose classes are
		// ordered and factor, is listed as ordered.
		REXP r = rEnv.ParseAndEval( "sapply( ls( globalenv() ), function(x) class( get( x, envir=globalenv() ) )[1] )" );
		try{
			classes = r.asStrings();
			names = r.getAttribute( "names" ).asStrings();
		}catch( Exception e ){
			names = new String[0];
			classes = new String[0];
		}
		for( int i=0; i<names.length; i++ ){
			objectList.addElement( names[i] + " : " + classes[i] );
			// A null name matches nothing, so no row is selected.
			if( names[i].equals( name ) ) list.setSelectedIndex( i );
		}
	}
}
