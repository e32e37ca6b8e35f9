/*
 * Copies a relation into R as a data frame in the global environment, together with a hidden
 * metadata list named after the frame with a leading dot. transfer picks an R-legal name and asks
 * before overwriting an existing object. It then gathers names, types and per-language labels for
 * the main columns plus an optional frequency column. createObject builds and converts the frame,
 * and HiddenObject.put stores the metadata. Aux and ID vectors go through the same two steps under
 * temporary names and end up nested inside that metadata list; last, the call is logged to the R
 * history and the object panel is refreshed.
 */
package R;

import TAD.DataVector;
import TAD.Relation;
import TAD.TRAD;
import TAD.TextilePlotOptions;
import TAD.Utility;

import javax.swing.JOptionPane;

import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPDouble;
import org.rosuda.REngine.REXPLogical;
import org.rosuda.REngine.REXPString;
import org.rosuda.REngine.RList;

public class DataTable {
	TRAD env;
	Utility util; 
	RInteractive rInt; 
	TextilePlotOptions txpOptions;
	HiddenObject hiddenObject; 
	private String classOnR = null;

	DataTable(TRAD env, RInteractive rInt){
		this.env = env; 
		this.util = env.util; 
		this.rInt = rInt;
		txpOptions = env.getTextilePlotOptions();
		// The hidden object is given rInt as the R environment it assigns into, so the metadata
		// list is written through the same connection as the frame.
		this.hiddenObject = new HiddenObject(env, rInt );
	}

//-----------------------------------------------------------------------------------
//	transfer the current relation
//-----------------------------------------------------------------------------------
	void transfer(){
		// Transfers the current relation.
		transfer( env.rel, true );
	}
//-----------------------------------------------------------------------------------
//	create the data frame on the GlobalEnv (asking before overwriting), update pane
//-----------------------------------------------------------------------------------
	void transfer( Relation relation, boolean replace ){

		// A null relation does nothing: no prompt, no R call, no history entry.
		if ( relation == null ) return;

		try{  Thread.sleep(100);
		}catch( Exception e ){ e.printStackTrace(System.err ); }

		String rName = RLegitimate( relation.getShortName() );

		Object[] buttons = { env.dict.get( "Yes") , env.dict.get( "No") };

		int exists = 0;
		try{
			// With inherits=FALSE and where=1 only the global environment is searched, so a
			// same-named object in an attached package does not trigger the prompt. If the check
			// itself fails, exists stays 0 and the frame is written without asking.
			exists = rInt.ParseAndEval( "exists(\"" + rName + "\", inherits=FALSE, where=1 )" ).asInteger();
		}catch( Exception e ){ e.printStackTrace(System.err ); }
		if( exists > 0 ){
			// Any answer but Yes returns focus to the console input and leaves R untouched.
			if( JOptionPane.showOptionDialog( rInt.Rframe,
					env.dict.get( "Overwrite" ) + " " + rName + "?",
					env.dict.get( "Confirm" ),
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.QUESTION_MESSAGE,
					null, 
					env.options, 
					env.options[0] ) != JOptionPane.YES_OPTION ){

				rInt.inputTextField.requestFocus();
				rInt.inputTextField.setCaretPosition(0 );
				return;
			}
		}
		
		
		DataVector freqDv = relation.getFrequencyDv();

		DataVector[] mainDvs0 = relation.getMainVectors(); 

		int[] orders = null;
		if( env.getTextilePlot() != null ) orders = env.getTextilePlot().getOrderOfWarps();

		// The frequency column takes the slot after the main columns, e.g. 3 main vectors plus
		// frequency give 4 slots with frequency at index 3.
		int leng = mainDvs0.length;
		if( freqDv !=null ) leng++;

		String[] shortNames0 = new String[ leng ];
		String[] dtypes0 = new String[ leng ];
		String[][] longNames0 = new String[ leng ][env.langs.numberOfLanguages ];
		String[][] units0 = new String[ leng ][env.langs.numberOfLanguages ];
		String[][] ufixs0 = new String[ leng ][env.langs.numberOfLanguages ];

		for( int i=0; i<mainDvs0.length; i++ ){ 
			shortNames0[i] = mainDvs0[i].getShortName();
			dtypes0[i] = mainDvs0[i].getDataTypeByName();
			longNames0[i] = mainDvs0[i].getLongNames();
			units0[i] = mainDvs0[i].getUnits();
			ufixs0[i] = mainDvs0[i].getUfixs();
		}
		
		if( freqDv != null ){
			shortNames0[mainDvs0.length] = relation.getFrequencyShortName();
			longNames0[mainDvs0.length] = relation.getFrequencyLongNames();
			units0[mainDvs0.length] = relation.getFrequencyUnits();
			ufixs0[mainDvs0.length] = relation.getFrequencyUfixs();
			dtypes0[ mainDvs0.length ] = "Frequency" ;
		}
		
		for( int i=0; i< shortNames0.length; i++ ){
			shortNames0[i] = RLegitimate( shortNames0[i] ); 
		}
		// If sanitising makes two names collide, e.g. "a b" and "a-b" both becoming "a_b", every
		// column is renamed V1..Vn, not only the duplicates.
		if( ! util.isUnique( shortNames0 ) ){
			for( int i=0; i< shortNames0.length; i++ ) shortNames0[i] = "V" +( i+1 );
		}
			
		// The textile plot's warp order, when a plot exists, sets the frame's column order; the
		// name and metadata arrays stay in relation order.
		createObject( rName, shortNames0, dtypes0, mainDvs0, orders, freqDv );	

		// The metadata list is stored as "." + rName, with column colours taken from the current
		// relation.
		hiddenObject.put( rName, shortNames0, env.rel.getColumnColors(), longNames0, dtypes0, units0, ufixs0, mainDvs0 );

		DataVector[] auxDvs0 = relation.getAuxVectors();
		int count = auxDvs0.length;

		if( count > 0 ){
			String[] shortNames = new String[count];
			String[] dtypes = new String[count];
			String[][] longNames = new String[count][env.langs.numberOfLanguages];
			String[][] units = new String[count][env.langs.numberOfLanguages];
			String[][] ufixs = new String[count][env.langs.numberOfLanguages];

			for( int i=0; i<count; i++ ){ 
				shortNames[i] = auxDvs0[i].getShortName();
				dtypes[i] = auxDvs0[i].getDataTypeByName();
				longNames[i] = auxDvs0[i].getLongNames();
				units[i] = auxDvs0[i].getUnits();
				ufixs[i] = auxDvs0[i].getUfixs();
			}			
			if( ! util.isUnique( shortNames ) ){
				for( int i=0; i<shortNames.length; i++ ) shortNames[i] =  "V" +( i+1 );
			}

			// The Aux frame is built under a temporary name, attached to the hidden list, replaced
			// by its own metadata, attached as ".Aux", and then removed from the global environment.
			createObject( ".Aux", shortNames, dtypes, auxDvs0, null, null );	

			rInt.ParseAndEval(  "." +rName+"$Aux=.Aux" );
			hiddenObject.put( "Aux", shortNames, new String[count], longNames, dtypes, units, ufixs, auxDvs0 );
			rInt.ParseAndEval(  "." +rName+"$.Aux=.Aux" );
			rInt.ParseAndEval(  "rm(.Aux)" );
		}

		DataVector[] idVectors0 = relation.getIDVectors();
		count = idVectors0.length;

		// ID vectors follow the Aux steps: the frame ends at "."+rName+"$ID" and its metadata at
		// "."+rName+"$.ID", the layout HiddenObject.get reads back.
		if( count > 0 ){
			String[] shortNames = new String[count];
			String[] dtypes = new String[count];
			String[][] longNames = new String[count][env.langs.numberOfLanguages];
			String[][] units = new String[count][env.langs.numberOfLanguages];
			String[][] ufixs = new String[count][env.langs.numberOfLanguages];

			for( int i=0; i<count; i++ ){ 
				shortNames[i] = idVectors0[i].getShortName();
				dtypes[i] = idVectors0[i].getDataTypeByName();
				longNames[i] = idVectors0[i].getLongNames();
				units[i] = idVectors0[i].getUnits();
				ufixs[i] = idVectors0[i].getUfixs();
			}			
			if( ! util.isUnique( shortNames ) ){
				for( int i=0; i<shortNames.length; i++ ) shortNames[i] =  "V" +( i+1 );
			}

			createObject( ".ID", shortNames, dtypes, idVectors0, null, null );	

			rInt.ParseAndEval(  "." +rName+"$ID=.ID" );
			hiddenObject.put( "ID", shortNames, new String[count], longNames, dtypes, units, ufixs, idVectors0 );
			rInt.ParseAndEval(  "." +rName+"$.ID=.ID" );
			rInt.ParseAndEval(  "rm(.ID)" );
		}

		rInt.historyList.addElement( "#TRAD transfer " + rName + " on " + env.DandDSaveFile );
		// Records rName as the last imported object name.
		rInt.imported = rName;
		if( rInt.objectPanel != null ) rInt.objectPanel.updateObjects( rName );		
	}
	
	
	//-----------------------------------------------------------------------------------
	//	create a data frame   
	//-----------------------------------------------------------------------------------
	private void createObject( String rName, String[] shortNames, String[] dtypes, DataVector[] dvs, int[] orders, DataVector freqDv ){
		// Builds the frame named rName from dvs, then converts NA flags, dates, times and coded
		// columns in R column by column; each R index is i+1 because R counts from 1.
		int langNum = env.getLanguageNumber(); 

		// Without a plot order the columns keep their given order.
		if( orders == null ) {
			orders = new int[dvs.length ];
			for( int i=0; i<orders.length; i++ ) orders[i ] = i;
		}

		String freq = "";

		RList list = new RList();
		// Column i takes both its name and its values from source index orders[i], so with orders
		// {2,0,1} the first column is dvs[2] under shortNames[2].
		for( int i=0; i<dvs.length; i++ ) list.put( shortNames[orders[i ] ], new REXPDouble( dvs[orders[i ] ].getBody() ) );
		// The frequency column is always last and named by the slot after the main names.
		if( freqDv != null ) list.put(  shortNames[dvs.length], new REXPDouble( freqDv.getBody() )  );

		try{
			// A failure is reported in a dialog and the method carries on with the later R
			// commands.
			rInt.Assign( rName, REXP.createDataFrame( list ) );	
		}catch( Exception e ){ e.printStackTrace( System.err ); 
		JOptionPane.showMessageDialog( rInt.Rframe, 
				"R data frame creation Error", "Error", JOptionPane.ERROR_MESSAGE); 
		}

		//na observations for freq column if any
		if( freqDv != null ){
			boolean[] isNA = freqDv.getIsNA();
			int hasNA = 0;

			if( isNA != null ) for( int i=0; i<isNA.length; i++ ) if( isNA[i] == true  ) hasNA = 1;
			if( hasNA > 0 ){
				rInt.Assign( ".na", new REXPLogical( isNA ) );
				// dvs.length+1 is the 1-based index of the frequency column, the last one; .na is
				// a logical mask selecting the rows set to NA.
				rInt.ParseAndEval( rName+"[["+ (dvs.length+1) + "]][.na]=NA");
			}
		}

		// Row names come from the current relation's ID labels and are set only when unique, since
		// R rejects duplicate row names; this applies to every frame built here, including .Aux
		// and .ID.
		if( env.rel.getIDVectors().length > 0 ){
			String[] rowNames = env.rel.getIDLabels();

			if( util.isUnique( rowNames ) ){
				rInt.Assign( ".id", new REXPString( rowNames ) );

				rInt.ParseAndEval( "rownames(" +rName+ ")=.id" );
				rInt.ParseAndEval( "remove( \".id\" )" );
			}
		}

		for( int i=0; i<dvs.length; i++   ){		
			boolean[] isNA = dvs[orders[i ] ].getIsNA();
			String[][] codes0 = dvs[orders[i ] ].getCodes();
			int dtyp = dvs[orders[i ] ].getDataType();
			String unit = dvs[orders[i ] ].getUnit();
			int hasNA = 0;
			for( int j=0; j< isNA.length ; j++ ) if( isNA[j] == true  ) hasNA = 1;
			if( hasNA > 0 ){
				rInt.Assign( ".na", new REXPLogical( isNA ) );
				rInt.ParseAndEval(  rName+"[["+(i+1)+"]][.na]=NA");
			}

			// Type 0 bodies are milliseconds since the epoch. A Date counts days, so 86,400,000
			// becomes 1, which is 1970-01-02. floor keeps the day of a time before 1970.
			if( dtyp == 0 ){
				// Matches either the literal unit "date" or its dictionary translation.
				if( unit.equals( "date") | unit.equals( env.dict.get( "date") ) ){
					rInt.ParseAndEval(  ".x=as.integer(floor(" + rName+"[["+(i+1)+"]]/(3600000*24)))" );
					rInt.ParseAndEval(  "class(.x)=\"Date\"" );
					rInt.ParseAndEval(  rName+"[["+(i+1)+"]]=.x" );
				}else{
					rInt.ParseAndEval(  ".x=" + rName+"[["+(i+1)+"]]/1000"  );  
					rInt.ParseAndEval( "class(.x)=\"POSIXct\"" ); 
					rInt.ParseAndEval( rName+"[["+(i+1)+"]]=.x" );
				}
			}

			// For coded columns the body holds 1-based level indexes, which is what setting
			// levels() on an integer vector expects.
			if( codes0 != null ){ 
				String chVarName = rName+"[["+(i+1)+"]]";
				int li = 0;
				// Falls back to the first label set when the current language has none.
				if(  langNum < codes0.length  ) li = langNum;
				
				rInt.Assign( ".code", new REXPString( codes0[li] ) );

				String cmd = chVarName + "=as.integer(" +chVarName+")" ;
				if( dtyp ==4 ){ //ordered
					// For descending order the labels are reversed and index k becomes (n:1)[k] =
					// n+1-k; with n = 3, 1 becomes 3 and 3 becomes 1, so each value keeps its
					// label.
					if( ! dvs[orders[i ] ].getOrderOfLevels(langNum ).equals( "ascending") ){ 
						rInt.ParseAndEval(  ".code=rev(.code)" );
						cmd = chVarName + "=as.integer((" +codes0[li].length+":1)["+chVarName
							  + "])" ;
					}
					rInt.ParseAndEval(  cmd );
					rInt.ParseAndEval(  "levels(" + chVarName + ")=.code" );
					rInt.ParseAndEval(  "class(" + chVarName + ")=c(\"ordered\",\"factor\")" );

				}else if( dtyp == 6 ){ //FLAG
					// Flags become logical: index 1 gives FALSE, index 2 gives TRUE, and no levels
					// are set.
					rInt.ParseAndEval(  chVarName + "=as.logical(" + chVarName + "-1 )" );
				}else {
					rInt.ParseAndEval(  cmd );
					rInt.ParseAndEval(  "levels(" + chVarName + ")=.code" );
					rInt.ParseAndEval( "class(" + chVarName + ")=\"factor\""  );			
				}

				// Re-subsetting with drop=T makes a factor keep only the levels its values use.
				rInt.ParseAndEval( chVarName +"=" +chVarName + "[, drop=T]" );

				rInt.ParseAndEval( "remove( \".code\" )" );
			}
		}
	}

	//-----------------------------------------------------------------------------------
	//	make a name usable as an R object name
	//-----------------------------------------------------------------------------------
	private String RLegitimate( String name ){
		// Reserved names just get "_" appended and skip the other rules.
		if( util.match( name, rInt.reservedObjectNames )   | rInt.isReserved( name ) ) return name + "_";
		if( Character.isDigit( name.charAt(0 ) )  ) name = "x" + name;

		String ret = "";
		for( int i= 0; i<name.length(); i++ ){
			Character c = name.charAt(i );
			// The listed ASCII punctuation and space become "_", while letters, digits, '.', '_'
			// and non-ASCII characters are kept; punctuation in first position also gets an "x"
			// before it. Examples: "#a b" gives "x_a_b", "3d-plot" gives "x3d_plot".
			if( ( ' ' <= c  &  c <= '-' )
					|  ( c == '/'  )

					|  ( ':' <= c  &  c <= '@' )
					|  ( '[' <= c  &  c <= '^' )
					|  ( c == '`'  )
					|  ( '{' <= c  &  c <= '~' ) ){

				if( i== 0 ) ret = ret + "x";
				ret = ret + "_"; } else ret = ret + c;
		}
		return ret;
	}
}
