/*
 * Runs a Swing window around the embedded R session: each line entered is evaluated, its printed
 * output is appended to the output area and the line to the history, and the object list is
 * refreshed. After each line, an object named .Out in the global environment is imported through
 * DataFrame. The Transfer button hands over to DataTable.transfer. RInteractive is itself the
 * REnv, so the R engine is started before the ObjectPanel is built with it.
 */
package R;

import TAD.TRAD;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPString;

/**
 * The R window: a line typed in the input field is evaluated in R and what R prints is shown.
 * A line that leaves an object .Out, the name of a data frame, imports that data frame.
 */
public class RInteractive extends REnv {
	TRAD env;
	JFrame Rframe;
	JTextArea outputArea = new JTextArea( 20, 60 );
	JTextField inputTextField = new JTextField();
	DefaultListModel<String> historyList = new DefaultListModel<String>();
	ObjectPanel objectPanel;
	String imported = null;		// the name of the last data frame transferred into R
	// Temporary names the program uses in R
	String[] reservedObjectNames = { ".Out", ".tmp", "..tmp", ".na", ".code", ".id", ".x", ".Aux", ".ID" };

	public RInteractive( TRAD env ){
		this.env = env;
		objectPanel = new ObjectPanel( env, this );
		Rframe = new JFrame( "R" );
		outputArea.setEditable( false );
		outputArea.setFont( new Font( Font.MONOSPACED, Font.PLAIN, 12 ) );

		JButton transferButton = new JButton( "Transfer" );
		transferButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e ){ new DataTable( env, RInteractive.this ).transfer(); }
		});
		inputTextField.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e ){ evaluate( inputTextField.getText() ); }
		});

		JPanel input = new JPanel( new BorderLayout() );
		input.add( inputTextField, BorderLayout.CENTER );
		input.add( transferButton, BorderLayout.EAST );
		JPanel main = new JPanel( new BorderLayout() );
		main.add( new JScrollPane( outputArea ), BorderLayout.CENTER );
		main.add( input, BorderLayout.SOUTH );
		JSplitPane side = new JSplitPane( JSplitPane.VERTICAL_SPLIT, new JScrollPane( new JList<String>( historyList ) ), objectPanel );
		Rframe.getContentPane().add( new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, main, side ) );
		Rframe.pack();
		// Placed at x 820, beyond the 800-pixel width the main frame is given.
		Rframe.setLocation( 820, 0 );
		Rframe.setVisible( true );
		// Fills the object list once at start-up with no object selected.
		objectPanel.updateObjects( null );
	}

	//-----------------------------------------------------------------------------------
	//	evaluate a line typed in the input field
	//-----------------------------------------------------------------------------------
	void evaluate( String line ){
		// The line is passed as an R string value rather than pasted into the command, so quotes
		// and backslashes in it need no escaping.
		Assign( ".tmp", new REXPString( line ) );
		// Each expression of the line is evaluated in the global environment and printed only when
		// visible, as at the R prompt, and the printed lines are captured as a character vector. A
		// parse or evaluation error becomes the single line "Error: message", so out is null only
		// when the call itself fails.
		REXP out = ParseAndEval( "tryCatch( capture.output( ( function(t) for( e in parse( text=t ) ){ v = withVisible( eval( e, envir=globalenv() ) ); if( v$visible ) print( v$value ) } )( .tmp ) ), error=function(e) paste( \"Error:\", conditionMessage(e) ) )" );
		// Removed before the object list is refreshed, so the temporary does not show up there.
		ParseAndEval( "rm(.tmp)" );
		outputArea.append( "> " + line + "\n" );
		historyList.addElement( line );
		inputTextField.setText( "" );
		try{
			for( String s : out.asStrings() ) outputArea.append( s + "\n" );
			objectPanel.updateObjects( null );
			// exists gives a logical, read as 1 when present; .Out is looked for only in the
			// global environment itself, not its parents.
			if( ParseAndEval( "exists(\".Out\", envir=globalenv(), inherits=FALSE)" ).asInteger() > 0 ){
				String error = new DataFrame( env ).transfer( ParseAndEval( ".Out" ) );
				if( error != null ) outputArea.append( error + "\n" );
			}
		}catch( Exception e ){ e.printStackTrace( System.err ); }
	}

	// R's reserved words, to which make.names appends "."
	boolean isReserved( String name ){
		Assign( ".tmp", new REXPString( name ) );
		REXP r = ParseAndEval( "make.names(.tmp)" );
		ParseAndEval( "rm(.tmp)" );
		try{
			// make.names turns a reserved word such as if into if. and leaves a valid ordinary
			// name unchanged, so only a reserved word equals name plus a dot; a failed evaluation
			// counts as not reserved.
			return r.asString().equals( name + "." );
		}catch( Exception e ){ return false; }
	}
}
