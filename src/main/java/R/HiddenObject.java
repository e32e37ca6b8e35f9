/*
 * Keeps metadata that an R data frame cannot hold (per-language names, colours, data types, level
 * labels, units and ufixs) as an R list stored beside the frame under the frame's name with a
 * leading dot. put writes that list from Java arrays. get reads a frame and its list back into the
 * fields, descending into nested ID and Aux entries as child HiddenObjects. adjustLanguageOrder
 * and rearrangeHiddenObject then permute each per-language array on this object so that language
 * index j means the same language as the caller's list.
 */
package R;

import TAD.DataVector;
import TAD.TRAD;
import TAD.Utility;

import java.util.LinkedHashMap;

import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPList;
import org.rosuda.REngine.REXPString;
import org.rosuda.REngine.RList;

class HiddenObject{
	REnv rEnv;
	TRAD env;
	Utility util; 
	RList list = null; 
	/**
	 * Number of languages; stays 1 until get reads a Languages entry.
	 */
	int langNum = 1;
	int langIndex = 0;
	String[] Languages = null;
	String Language = null;
	String[] LongName = null;
	String[] Explanation = null;
	String[] TargetObject = null;
	String[] ShortNames = null;
	String[] Colors = null;
	/**
	 * Indexed [column][language], with columns in ShortNames order.
	 */
	String[][] LongNames = null;
	String[] DataTypes = null;
	/**
	 * Indexed [column][language][level]; a null column means no labels.
	 */
	String[][][] Codes = null;
	String[][] Units = null;
	String[][] Ufixs = null;
	/**
	 * Metadata of the nested ID and Aux frames, set only by get.
	 */
	HiddenObject IDho = null;
	HiddenObject Auxho = null;

	
	HiddenObject(TRAD env, REnv rEnv){
		this.env = env; 
		this.rEnv = rEnv; 
		this.util = env.util;
		Language = env.langs.DefaultLanguage ;
	}
	
	/**
	 * Reads the object at location+objName and, when present, its metadata list at
	 * location+"."+objName into the fields.
	 */
	public HiddenObject get( String objName, String location ){
		try{
			REXP d = rEnv.ParseAndEval(location + objName );
			if( d.getAttribute("names") != null ){
				ShortNames = d.getAttribute("names").asStrings();
			}else if( d.getAttribute("dimnames") != null && ! d.getAttribute("dimnames").asList().at(1).isNull()  ){
				ShortNames = d.getAttribute("dimnames").asList().at(1).asStrings();
			}else{
				// Without names, columns are called V1..Vn, with n taken from the second dimension
				// or the list length.
				int dim = 0;
				if( d.getAttribute("dim") != null ){
					dim = d.getAttribute("dim").asIntegers()[1];
				}else dim =  d.asList().size();
				ShortNames = new String[dim];
				for( int i=0; i<dim; i++ ) ShortNames[i] = "V"+(i+1);
			}

			String objName0 = location+"."+objName;

			boolean b ;
			
			// At top level a missing name would fail to evaluate, so exists is used; inside a list
			// a missing element simply evaluates to NULL.
			if( location.equals( "" ) ){
				b = rEnv.ParseAndEval("exists(\"." + objName + "\")" ).asInteger() > 0;
			}else b = ! rEnv.ParseAndEval( objName0 ).isNull();
			if( b ){ 

				list = rEnv.ParseAndEval( location +  "." + objName ).asList();
				if( list != null ){
					
					REXP lang = list.at("Language");
					if( lang != null ) Language = lang.asStrings()[0];
					
					REXP rexp = list.at("Languages");
					if( rexp != null ){ Languages = rexp.asStrings();	
					langIndex = util.matchIndex( Language, Languages );
					}else{
						// Without a Languages entry the default language is the only one, so
						// langNum becomes 1.
						Languages = new String[1]; Languages[0] = env.langs.DefaultLanguage;
						
					}
					langNum = Languages.length;
					
					rexp = list.at("LongName");
					if( rexp != null ) LongName = rexp.asStrings();

					rexp = list.at("TargetObject");
					if( rexp != null ) TargetObject = rexp.asStrings();
					else { 
						String trgt = "Target?"; TargetObject = new String[langNum ];
						for( int i=0; i< TargetObject.length; i++ ) TargetObject[i] = trgt;
					} 

					rexp = list.at("Explanation");
					if( rexp != null ){ 
						// An empty Explanation vector leaves the field unchanged.
						if( rexp.asStrings().length != 0 ) Explanation = rexp.asStrings();
					}else{
						String exp = "\"R object imported\"";
						Explanation = new String[langNum];
						for( int i=0; i< Explanation.length; i++ ) Explanation[i] = exp;
					}

					rexp = list.at("ShortNames");
					// Stored short names replace those derived from the object, and all the
					// per-column tables below are looked up by these names.
					if( rexp != null ) ShortNames = rexp.asStrings();
					int shortNamesl = ShortNames.length;
					
					rexp = list.at("Colors");
					if( rexp != null ) Colors = rexp.asStrings();
					
					LongNames = new String[shortNamesl][];
					rexp = list.at("LongNames");
					if( rexp != null ){
						RList l = rexp.asList();
						for( int i=0; i<shortNamesl; i++   ){
							LongNames[i] = l.at( ShortNames[i] ).asStrings();
						}
					}

					rexp = list.at("DataTypes");
					if( rexp != null ) DataTypes = rexp.asStrings();

					rexp =  list.at("Codes");
					if( rexp == null ) Codes = null;
					else {
						Codes = new String[shortNamesl][langNum][];
						RList l = rexp.asList();
						for( int i=0; i<shortNamesl; i++ ){
							if( l.at( ShortNames[i] ) != null ){
								RList l0 = l.at(ShortNames[i]).asList();
								boolean nul = false;
								for( int j=0; j<langNum; j++ ){
									// A column whose label vector is empty in any language is
									// treated as uncoded; columns absent from Codes also stay
									// null.
									if( l0.at( j ).asStrings().length == 0 ) nul = true;
								}
								if( nul ) Codes[i ] = null;
								else for( int j=0; j<langNum; j++ ){
									Codes[i ][j ] = l0.at( j).asStrings( );
								}
							}
						}
					}
					Units = new String[shortNamesl][];
					rexp = list.at("Units");
					if( rexp != null ){
						RList l = rexp.asList();
						for( int i=0; i<shortNamesl; i++   ){
							Units[i] = l.at( ShortNames[i] ).asStrings();
						}
					}

					Ufixs = new String[shortNamesl][];
					rexp = list.at("Ufixs");
					if( rexp != null ){

						RList l = rexp.asList();
						for( int i=0; i<shortNamesl; i++   ){
							Ufixs[i] = l.at( ShortNames[i] ).asStrings();
						}
					}

					// Children use location "."+objName+"$", so they read ".x$ID" as the frame and
					// ".x$.ID" as its metadata. Exceptions are printed and other Throwables
					// ignored; either way this is returned, possibly only partly filled.
					if( list.at( ".ID" ) != null ) IDho = new HiddenObject( env, rEnv ).get( "ID", "." + objName + "$" );		
					if( list.at( ".Aux" ) != null ) Auxho = new HiddenObject( env, rEnv ).get( "Aux", "." + objName + "$" );		
				} 
			} 
		}catch( Exception e ){ e.printStackTrace( System.err ); 
		}catch( Throwable e ){
		} 
		return this;
	}
	
	/**
	 * Writes the metadata list as "."+objName, replacing any object of that name. shortNames0[i]
	 * labels dvs[i], longNames0[i], units0[i] and ufixs0[i].
	 */
	public void put( String objName, String[]shortNames0, String[] colors0, 
					 String[][] longNames0,	String[] dattypes0, String[][] units0, String[][] ufixs0, DataVector[] dvs ){

		RList list= new RList( );
		list.put( "Language", new REXPString( env.langs.getLanguageName() ) );
		list.put( "Languages",new REXPString( env.langs.getLanguages( ) ) );
		list.put( "LongName", new REXPString( env.getLongNames( ) ) );
		list.put( "TargetObject", new REXPString( env.getTargetObjects( ) ) );
		// Explanation is left out when none is available, and get then supplies a default.
		if( env.util.getDataTableExplanations()!= null ) list.put( "Explanation",new REXPString( env.util.getDataTableExplanations( ) ) );
		list.put( "ShortNames", new REXPString( shortNames0 ) );
		list.put( "Colors", new REXPString( colors0 ) );
		list.put( "DataTypes", new REXPString( dattypes0 ) );

		//Levels
		RList codeList = new RList();	
		// Only vectors with codes get an entry, keyed by short name, with one label vector per
		// language named after the language.
		for( int i = 0; i < dvs.length; i++  ){
			String[][] labels = dvs[i].getCodes();
			if( labels != null ){
				RList l = new RList();
				for( int j = 0; j < env.langs.numberOfLanguages; j++  ){
					l.put( env.getLanguages()[ j ], new REXPString( labels[j] ) );
				}

				codeList.put( shortNames0[i], new REXPList( l ) );
			}
		}
		list.put(  "Codes", new REXPList( codeList ) );

		RList longNameList = new RList();	
		for( int i = 0; i < longNames0.length; i++  ){
			longNameList.put( shortNames0[i], new REXPString( longNames0[i] ) );
		}
		list.put( "LongNames" , new REXPList( longNameList ) );

		RList unitList = new RList();	
		for( int i = 0; i < units0.length; i++  ){
			unitList.put( shortNames0[i], new REXPString( units0[i] ) );
		}
		list.put( "Units", new REXPList( unitList ) );

		RList ufixList = new RList();	
		for( int i = 0; i < ufixs0.length; i++  ){
			ufixList.put( shortNames0[i], new REXPString( ufixs0[i] ) );
		}
		list.put( "Ufixs", new REXPList( ufixList ) );

		rEnv.Assign( "."+objName, new REXPList( list ) );
	}
	
	/**
	 * Returns null when a requested language is unknown and this, unchanged, when the order already
	 * matches; otherwise it reorders in place. With Languages {en, ja} and langs {ja, en}, orders is {1, 0}.
	 */
	HiddenObject adjustLanguageOrder( String[] langs ){
		// Maps the first langs.length entries of Languages to their positions, so Languages must
		// hold at least that many.
		LinkedHashMap<String,Integer> map = new LinkedHashMap<String,Integer>();
		int len = langs.length;
		for( int i=0; i<len; i++ ) map.put( Languages[i], i ); 

		boolean b = true;
		for( int i=0; i<len; i++ ){
			if( ! map.containsKey( langs[i] )  ) b = false;
		}

		if( ! b )  return null;
		
		boolean constant = true;
		for( int i=0; i<len; i++ ) 	if( map.get( langs[i] ) != i ) constant = false;
		
		if( constant )  return this;

		int[] orders = new int[len];
		for( int i=0; i<orders.length; i++ ) orders[i] = map.get( langs[i] );

		return rearrangeHiddenObject( orders );
	}

	/**
	 * Applies ret[i] = old[orders[i]] to each per-language array; e.g. {en, ja} with orders {1, 0}
	 * becomes {ja, en}.
	 */
	HiddenObject rearrangeHiddenObject( int[] orders ){

		if( Languages != null ) Languages = rearrange( Languages, orders );
		if( LongName != null ) LongName = rearrange( LongName, orders );
		if( Explanation != null ) Explanation = rearrange( Explanation, orders );
		if( TargetObject != null ) TargetObject = rearrange( TargetObject, orders );

		// Per-column arrays are permuted column by column, each along its language axis.
		int len = LongNames.length;
		for( int j=0; j<len;j++  ){
			if( LongNames != null && LongNames[j] != null 	) LongNames[j] = rearrange( LongNames[j], orders );
			if( Units != null && Units[j] != null 	) 		Units[j] = rearrange( Units[j], orders );
			if( Ufixs != null && Ufixs[j] != null 	) 		Ufixs[j] = rearrange( Ufixs[j], orders );
			// Each language's label vector is moved as a whole array, not copied element by
			// element.
			if( Codes !=null && Codes[j] != null ) 			Codes[j] = rearrange( Codes[j], orders );
		}
		
		return this;
	}

	private String[] rearrange( String[] strs, int[] orders ){
		if( strs == null ) return null;
		String[] ret = new String[strs.length ];
		for( int i=0; i<strs.length; i++ ){
			ret[i] = strs[orders[i ] ];
		}
		return ret;
	}
	private String[][] rearrange( String[][] strss, int[] orders ){
		if( strss == null ) return null;
		String[][] ret = new String[strss.length][ ];
		for( int i=0; i<strss.length; i++ ){
			ret[i ] = strss[ orders[i] ]; 
		}
		return ret;
	}
}
