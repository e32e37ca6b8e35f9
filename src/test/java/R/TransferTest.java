/*
 * Tests the transfers between the program and its R session by driving the R window's text field,
 * object panel and dialogs the way a user would. Each test starts from a fresh TRAD with an empty
 * R workspace. Dialogs are answered ahead of time by answer, and results are checked both in the
 * Java relation and through R expressions read back as strings.
 */
package R;

import static org.junit.Assert.*;

import TAD.DataVector;
import TAD.Relation;
import TAD.SampleDocument;
import TAD.TRAD;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;

import org.junit.Before;
import org.junit.Test;

public class TransferTest {
  TRAD env;
  RInteractive r;

  @Before
  public void start() {
	env = new TRAD();
	r = env.rInteractive;
	// Clears every R object, hidden ones included, so objects left by an earlier test don't show
	// in the object list or clash with new names.
	r.ParseAndEval( "rm(list=ls(all.names=TRUE))" );
  }

  // Types a line into the R window
  void type( String line ){
	r.inputTextField.setText( line );
	// Fires the field's action listeners just as pressing Enter would, so the line runs through
	// the same path as typed input.
	r.inputTextField.postActionEvent();
  }

  String[] eval( String cmd ) throws Exception {
	return r.ParseAndEval( cmd ).asStrings();
  }

  // Presses the button labelled text in the first dialog that shows
  void answer( String text ){
	// A modal dialog blocks the call that opens it, so the timer polls every 100 ms on the event
	// thread; it has to be started before that call.
	Timer t = new Timer( 100, null );
	t.addActionListener( e -> {
		for( Window w : Window.getWindows() ){
			JButton b = w instanceof JDialog && w.isShowing() ? button( w, text ) : null;
			// The timer stops before the click, so a later dialog isn't answered by the same
			// timer.
			if( b != null ){ t.stop(); b.doClick(); }
		}
	} );
	t.start();
  }

  /**
   * Searches the container tree depth first and returns the first button whose text matches
   * exactly, or null.
   */
  static JButton button( Container c, String text ){
	for( Component k : c.getComponents() ){
		if( k instanceof JButton && text.equals( ((JButton) k).getText() ) ) return (JButton) k;
		JButton b = k instanceof Container ? button( (Container) k, text ) : null;
		if( b != null ) return b;
	}
	return null;
  }

  int[] types( Relation rel ){
	DataVector[] dvs = rel.getMainVectors();
	int[] t = new int[dvs.length];
	for( int i=0; i<t.length; i++ ) t[i] = dvs[i].getDataType();
	return t;
  }

  @Test
  public void aTypedLineShowsItsOutputAndGoesToTheHistory() {
	type( "x <- 1:3; x * 2" );
	type( "stop('boom')" );
	String out = r.outputArea.getText();
	assertTrue( out.contains( "> x <- 1:3; x * 2\n[1] 2 4 6\n" ) );
	assertTrue( out.contains( "Error: boom" ) );
	assertEquals( "stop('boom')", r.historyList.lastElement() );
	// A variable is listed as its name and R type, so the integer x from the first line comes
	// first.
	assertEquals( "x : integer", r.objectPanel.objectList.get( 0 ) );
  }

  @Test
  public void importFromTheObjectListMakesTheRelationAndItsPlot() {
	type( "df <- data.frame(height=c(170.5,NA,160,181), sex=factor(c('m','f','m','f')), "
	      + "grade=factor(c('b','a','c','b'), levels=c('c','b','a'), ordered=TRUE), ok=c(TRUE,FALSE,NA,TRUE), "
	      + "when=as.Date(c('2020-01-02',NA,'2021-01-01','2022-01-01')), row.names=c('r1','r2','r3','r4'))" );
	r.objectPanel.updateObjects( "df" );
	r.objectPanel.importButton.doClick();
	Relation rel = env.rel;
	assertEquals( "df_R", rel.getShortName() );
	// One data type per column, in the order height, sex, grade, ok, when.
	assertArrayEquals( new int[]{ 1, 3, 4, 6, 0 }, types( rel ) );
	DataVector[] dvs = rel.getMainVectors();
	// The ordered factor keeps R's level order c, b, a rather than the alphabetical one.
	assertArrayEquals( new String[]{ "c", "b", "a" }, dvs[2].getCode( 0 ) );
	assertTrue( dvs[0].getIsNA()[1] );
	// Dates are held as milliseconds: 2020-01-02 is day 18263 after 1970-01-01, times 86400000 ms
	// per day.
	assertEquals( 18263 * 86400000.0, dvs[4].getBody()[0], 0 );
	assertArrayEquals( new String[]{ "r1", "r2", "r3", "r4" }, rel.getIDLabels() );
	assertEquals( "df_R", env.frame.getTitle() );
	assertEquals( 5, env.getTextilePlot().getNumberOfDataVectors() );
	// a matrix with row names and no column names
	type( "m <- matrix(c(1.5,2,3,4,5,6), 3, dimnames=list(c('a','b','c'), NULL))" );
	r.objectPanel.updateObjects( "m" );
	r.objectPanel.importButton.doClick();
	assertEquals( "m_R", env.rel.getShortName() );
	// Without column names, the matrix's two columns still become two data vectors, and its row
	// names become the ID labels.
	assertEquals( 2, env.rel.getMainVectors().length );
	assertArrayEquals( new String[]{ "a", "b", "c" }, env.rel.getIDLabels() );
  }

  @Test
  public void transferMakesAnRDataFrame() throws Exception {
	SampleDocument.build( env );
	new DataTable( env, r ).transfer();
	assertArrayEquals( new String[]{ "weight", "grade", "ok", "day", "at", "n" }, eval( "names(sample)" ) );
	assertArrayEquals( new String[]{ "a", "b", "c", "d" }, eval( "rownames(sample)" ) );
	assertArrayEquals( new String[]{ "60.5", null, "72", "55" }, eval( "as.character(sample$weight)" ) );
	assertArrayEquals( new String[]{ "ordered", "factor" }, eval( "class(sample$grade)" ) );
	assertArrayEquals( new String[]{ "low", "high", "mid", null }, eval( "as.character(sample$grade)" ) );
	assertArrayEquals( new String[]{ "TRUE", "FALSE", null, "TRUE" }, eval( "as.character(sample$ok)" ) );
	// The date body is in milliseconds, so 86400000 comes out as 1970-01-02.
	assertArrayEquals( new String[]{ "1970-01-02", "1970-01-03", null, "1970-01-04" }, eval( "as.character(sample$day)" ) );
	assertEquals( "POSIXct", eval( "class(sample$at)" )[0] );
	assertArrayEquals( new String[]{ "1.5", null, "3", "4.5" }, eval( "as.character(unclass(sample$at))" ) );
	assertEquals( "#TRAD transfer sample on null", r.historyList.lastElement() );
	// a date before 1970 that is not at midnight keeps its day
	type( "e <- data.frame(x=c(1,2), day=structure(c(-0.5,1.25), class='Date')); .e <- list(Units=list(x='', day='date'), Ufixs=list(x='', day='prefix'))" );
	answer( env.dict.get( "No" ) );   // one language: a new document, the sample unsaved
	type( ".Out <- 'e'" );
	new DataTable( env, r ).transfer();
	// Days -0.5 and 1.25 are floored to whole days, -1 and 1, which gives 1969-12-31 and
	// 1970-01-02.
	assertArrayEquals( new String[]{ "1969-12-31", "1970-01-02" }, eval( "as.character(e_R$day)" ) );
  }

  @Test
  public void anOutObjectIsImportedAsItsAttributesSay() throws Exception {
	type( "d2 <- data.frame(a=c(1,2,3), b=c(4,5,6), c=c(7,8,9))" );
	// Assigning .Out starts the import itself; its attributes name the relation, turn the plot off
	// and keep only columns a and c.
	type( ".Out <- structure('d2', dataTableName='mine', plotMode='no', selection=c(TRUE,FALSE,TRUE))" );
	assertEquals( "mine_R", env.rel.getShortName() );
	assertEquals( 2, env.rel.getMainVectors().length );
	assertEquals( "c", env.rel.getMainVectors()[1].getShortName() );
	assertNull( env.getTextilePlot() );
	assertEquals( "FALSE", eval( "as.character(exists('.Out'))" )[0] );
  }

  @Test
  public void aNewDocumentAsksToSaveTheOpenOne() throws Exception {
	SampleDocument.build( env );
	File saved = File.createTempFile( "old", ".dad" );
	env.DandDSaveFile = saved.getPath();
	type( "d4 <- data.frame(a=c(1,2,3))" );
	answer( env.dict.get( "Yes" ) );
	// With true the object goes into a new document, so the sample is first saved to
	// DandDSaveFile; null means success, while a refusal comes back as a message.
	assertNull( new DataFrame( env ).transfer( "d4", "data.frame", true ) );
	assertArrayEquals( new String[]{ "d4_R" }, env.relationShortNames );
	String xml = new String( Files.readAllBytes( saved.toPath() ), "UTF-8" );
	assertTrue( xml.contains( "shortName=\"sample\"" ) );
	assertFalse( xml.contains( "d4_R" ) );
	saved.delete();
  }

  @Test
  public void anObjectOfIDVectorsOnlyIsRefused() {
	type( "d3 <- data.frame(name=c('x','y','z'))" );
	assertEquals( "ID vectors only", new DataFrame( env ).transfer( "d3", "data.frame", true ) );
  }

  @Test
  public void aRelationTransferredToRComesBackIntoTheOpenDocument() {
	SampleDocument.build( env );
	Relation first = env.rel;
	new DataTable( env, r ).transfer();
	// With false the relation is added to the open document, and its name gets the _R suffix
	// because sample is taken.
	assertNull( new DataFrame( env ).transfer( "sample", "data.frame", false ) );
	assertArrayEquals( new String[]{ "sample", "sample_R" }, env.relationShortNames );
	Relation second = env.rel;
	assertEquals( "sample_R", second.getShortName() );
	assertArrayEquals( types( first ), types( second ) );
	DataVector[] a = first.getMainVectors(), b = second.getMainVectors();
	for( int i=0; i<a.length; i++ ){
		assertArrayEquals( a[i].getLongNames(), b[i].getLongNames() );
		assertArrayEquals( a[i].getCodes(), b[i].getCodes() );
		assertArrayEquals( a[i].getUnits(), b[i].getUnits() );
		assertArrayEquals( a[i].getUfixs(), b[i].getUfixs() );
		assertArrayEquals( a[i].getBody(), b[i].getBody(), 0 );
	}
	// The level order stored with the transfer is read back too, not only the codes.
	assertEquals( "ascending", b[1].getOrderOfLevels( 1 ) );
	assertArrayEquals( first.getFrequencyLongNames(), second.getFrequencyLongNames() );
	assertArrayEquals( first.getIDLabels(), second.getIDLabels() );
	assertEquals( "id", second.getIDVectors()[0].getShortName() );
  }

  @Test
  public void aDataFrameChangedInRComesBackWithItsStoredMetadata() {
	SampleDocument.build( env );
	new DataTable( env, r ).transfer();
	// the last column now a time, and a level that the stored codes don't have
	type( "sample$n <- NULL; sample$grade <- factor(c('low','top','mid',NA), levels=c('low','mid','top'), ordered=TRUE)" );
	assertNull( new DataFrame( env ).transfer( "sample", "data.frame", false ) );
	// The auxiliary vector w isn't a column of the data frame, so its values here can only come
	// from the stored metadata.
	DataVector w = env.rel.getAuxVectors()[0];
	assertEquals( "Measurement", w.getDataTypeByName() );
	assertArrayEquals( new double[]{ 10, 20, 30, 40 }, w.getBody(), 0 );
	// The new level top has no stored Japanese code, so its R name is used in both languages.
	assertArrayEquals( new String[][]{ { "low", "mid", "top" }, { "低", "中", "top" } }, env.rel.getMainVectors()[1].getCodes() );
  }

  @Test
  public void hiddenObjectKeepsColoursAndReordersLanguages() {
	SampleDocument.build( env );
	env.getTextilePlot().getVisualAnalogue().getWarp( 0 ).setUserDefinedLabelColor( "red" );
	new DataTable( env, r ).transfer();
	HiddenObject ho = new HiddenObject( env, r ).get( "sample", "" );
	assertEquals( "red", ho.Colors[0] );
	// The same language order leaves the object as it is, while a set of languages that doesn't
	// match gives null.
	assertSame( ho, ho.adjustLanguageOrder( new String[]{ "English", "Japanese" } ) );
	assertNull( ho.adjustLanguageOrder( new String[]{ "French", "English" } ) );
	ho.adjustLanguageOrder( new String[]{ "Japanese", "English" } );
	// Reordering swaps every per-language array together: names, units, codes and the relation's
	// long name.
	assertArrayEquals( new String[]{ "Japanese", "English" }, ho.Languages );
	assertArrayEquals( new String[]{ "体重", "Weight" }, ho.LongNames[0] );
	assertArrayEquals( new String[]{ "キロ", "kg" }, ho.Units[0] );
	assertArrayEquals( new String[]{ "低", "中", "高" }, ho.Codes[1][0] );
	assertArrayEquals( new String[]{ "標本", "Sample" }, ho.LongName );
  }
}
