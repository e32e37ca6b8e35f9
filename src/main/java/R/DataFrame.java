package R;

import TAD.DandDinstance;
import TAD.DataVectorUtil;
import TAD.TRAD;
import TAD.TextilePlotOptions;
import TAD.Utility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPInteger;
import org.rosuda.REngine.REXPLogical;
import org.rosuda.REngine.RFactor;
import org.rosuda.REngine.RList;

/**
 * A class to extract components of a data frame in R and create DandD
 * relation from them.
 */
public class DataFrame {

    TRAD env;
    Utility util;

    REnv rEnv;
    TextilePlotOptions txpOptions;
    private String classOnR = null;
    private boolean IDflag = false;
    private DandDinstance dd;
    String errorMessage;
    HiddenObject ho;
    String Aux = "";
    String IDvecs = "";
    int numRecord;
    String RobjectName;
    String dataTableName;
    String className;
    boolean newdoc;
    String plotmode;
    boolean selection[] = null;

    /**
     * Constructor using the interactive R environment of TRAD.
     *
     * @param env the TRAD environment
     */
    DataFrame(TRAD env) {
	this.env = env;
	util = env.util;
	rEnv = env.rInteractive;
	txpOptions = env.getTextilePlotOptions();
	dd = new DandDinstance(env);
	// A new document is assumed when none is open.
	newdoc = (env.doc == null);
    }

    /**
     * Constructor using a given R environment.
     *
     * @param env the TRAD environment
     * @param rEnv an REnv instance
     */
    DataFrame(TRAD env, REnv rEnv) {
	this.env = env;
	util = env.util;
	this.rEnv = rEnv;
	txpOptions = env.getTextilePlotOptions();
	dd = new DandDinstance(env);
	newdoc = (env.doc == null);
    }

    /**
     * Transfers a data frame object to DandD as a relation. The
     * object name is also used as the name of the data table.
     *
     * @param robjectName a String naming the R object.
     * @param className a String naming the class of the R object.
     * @param newdoc true for a new DandD document.
     * @return an error message if it fails and null if it succeeds.
     */
    public String transfer(String robjectName, String className, boolean newdoc ) {
	return transfer(robjectName, robjectName, className, newdoc, "txp", null);
    }

    /**
     * Transfers a data frame object to DandD as a relation.
     *
     * @param robjectName a String naming the R object.
     * @param dataTableName a String giving a name to a new relation
     * when a new DandD document is created.
     * @param className a String naming the class of the R object.
     * @param newdoc true for a new DandD document.
     * @param plotmode a String for a plot mode.
     * @param selection a boolean array for selecting data vectors in
     * the relation.
     * @return an error message if it fails and null if it succeeds.
     */
    public String transfer(String robjectName, String dataTableName, String className,
	    boolean newdoc, String plotmode, boolean[] selection ) {
	RobjectName = robjectName;
	this.dataTableName = dataTableName;
	this.className = className;
	this.newdoc = newdoc;
	this.plotmode = plotmode;
	// plotmode must not be null here.
	if (plotmode.equals("txp"))
	    env.topPanel.changePlotMode(TextilePlotOptions.TEXTILEPLOT, false);
	if (plotmode.equals("no"))
	    env.topPanel.changePlotLevel(0, false);
	if (plotmode.equals("pcp"))
	    txpOptions.plotMode = TextilePlotOptions.ASIS;
	if (plotmode.equals("given"))
	    txpOptions.plotMode = TextilePlotOptions.GIVEN;
	this.selection = selection;
	return doTransfer();

    }

    /**
     * Transfers a data frame object to DandD as a relation. The
     * variable RobjectName is taken from the given R object in this case.
     *
     * @param rexp a REXP instance.
     * @return an error message if it fails and null if it succeeds.
     */
    public String transfer(REXP rexp) {
	return transfer(rexp, "data.frame");
    }

    /**
     * Transfers a data frame object to DandD as a relation. The
     * variable RobjectName is taken from the given R object in this case.
     *
     * @param rexp a REXP instance.
     * @param className a String naming the class of the R object.
     * @return an error message if it fails and null if it succeeds.
     */
    public String transfer(REXP rexp, String className) {
	// The attributes set RobjectName, dataTableName and the other fields that doTransfer needs, so
	// they must be read first.
	this.className = className;
	String oute = extractAttributesFromOut(rexp);
	if (oute != null)
	    return oute;
	return doTransfer();
    }

    /**
     * Creates a relation from a data frame object.
     * 
     */
    String doTransfer( ) {

	StringBuilder IDvecsBuf = new StringBuilder();
	StringBuilder DVsBuf = new StringBuilder();
	RList rl = null;
	REXP rm = null;
	// A matrix is turned into a data frame so that its columns become list elements.
	// stringsAsFactors makes character columns import as factors.
	if (className.equals("matrix"))
	    rm = rEnv.ParseAndEval("as.data.frame(" + RobjectName + ", optional=TRUE, stringsAsFactors=TRUE )");
	else
	    rm = rEnv.ParseAndEval(RobjectName);
	if (rm == null || rm.isNull()) {
	    rEnv.ParseAndEval("rm(.Out)");
	    return "null data frame";
	} else {
	    try {
		rl = rm.asList();
		// The record count comes from the first column, so an empty list ends in the catch below.
		numRecord = rl.at(0).length();
	    } catch (Exception ex) {
		ex.printStackTrace(System.err);
		return "Error in importing data frame";
	    }

	    // A null selection means every column is selected. A selection that is passed in needs at
	    // least one entry per column.
	    if (selection == null) {
		selection = new boolean[rl.size()];
		for (int i = 0; i < rl.size(); i++)
		    selection[i] = true;
	    }

	    ho = getHiddenObject(RobjectName, env.getLanguages());
	    setDoc(ho.Languages, newdoc);

	    String ShortName = getShortName(dataTableName, newdoc);

	    Vector nam = rl.names;
	    String vnam[] = new String[rl.size()];
	    // Columns without names become v1, v2 and so on.
	    for (int i = 0; i < rl.size(); i++) {
		if (nam != null)
		    vnam[i] = nam.get(i).toString();
		else
		    vnam[i] = "v" + (i + 1);
	    }

	    // Names(of data vector) must not be duplicated.
	    vnam = util.makeUniqueNames(vnam);

	    for (int i = 0; i < rl.size(); i++) {
		REXP vec = rl.at(i);
		String vname = vnam[i];
		// importDv reads classOnR and sets IDflag through fields, so both are reset for each
		// column before it is imported.
		IDflag = false;
		classOnR = null;
		try {
		    REXP classA = vec.getAttribute("class");
		    if (classA!=null) {
		    String[] classV = classA.asStrings();
		    for (int j=0; j<classV.length; j++) {
		        if (classV[j].equals("Date"))
		            classOnR = "Date";
		        if (classV[j].equals("POSIXct"))
		            classOnR = "POSIXct";
		    }
		    }
		} catch (Exception e) {
		   e.printStackTrace(System.err);
		}
		String dataObjectID = importDv(vec, vname, ho);			
		if (dataObjectID == null)
		    return "importing " + vname + ": " + errorMessage;

		// ID vectors never go into the data-vector list, whatever the selection says for them.
		if (IDflag)
		    IDvecsBuf.append(" " +dataObjectID);
		else
		    if (selection[i]) {
		    if (DVsBuf.length() == 0)
		        DVsBuf.append(dataObjectID);
		    else
		        DVsBuf.append(" " +dataObjectID);
		    }
	    }

	    // Stop when every column was an ID vector or left unselected.
	    if (DVsBuf.length() == 0) {
		return env.dict.get("ID vectors only");
	    }
	    String dvIDs = DVsBuf.toString();
	    String auxe = setIDvecsAndAux(rm, RobjectName, ShortName, IDvecsBuf);
	    if (auxe != null)
		return auxe;

	    String[] LongName;
	    if (ho.LongName != null) {
		LongName = ho.LongName;
	    } else {
		LongName = new String[env.langs.numberOfLanguages];
		for (int i = 0; i < LongName.length; i++)
		    LongName[i] = ShortName;
	    }
	    makeRelationAndShow(ho, ShortName, LongName, dvIDs, Aux, IDvecs, newdoc);
	}
	return null;
    }

    String getShortName(String dataTableName, boolean newdoc) {
	String ShortName;
	// A new document, or one with no relations yet, takes the name as it is and also sets the save
	// file. Otherwise the name is made unique among the existing relations. For example, "my.df"
	// becomes "my_df_R".
	if (newdoc | env.relationShortNames == null) {
	    ShortName = (dataTableName + "_R").replace(".", "_");
	    env.DandDSaveFile = ShortName + ".dad";
	} else
	    ShortName = util.makeUniqueRelationName(dataTableName, env.relationShortNames, "_R", 0).replace(".", "_");
	return ShortName;
    }

    String extractAttributesFromOut(REXP rm) {
	String oute = null;
	try {
	    RobjectName = rm.asString();
	    dataTableName = RobjectName;
	    if (rm.getAttribute("dataTableName") != null) {
		dataTableName = rm.getAttribute("dataTableName").asString();
	    }
	    if (rm.getAttribute("new") != null) {
		// The attribute can only switch newdoc on, never off.
		newdoc  = newdoc | rm.getAttribute("new").asInteger() == 1;
	    }
	    if (rm.getAttribute("plotMode") != null) {
		plotmode = rm.getAttribute("plotMode").asString();
		if (plotmode.equals("txp"))
		    env.topPanel.changePlotMode(TextilePlotOptions.TEXTILEPLOT, false);
		if (plotmode.equals("no"))
		    env.topPanel.changePlotLevel(0, false);
		if (plotmode.equals("pcp"))
		    txpOptions.plotMode = TextilePlotOptions.ASIS;
		if (plotmode.equals("given"))
		    txpOptions.plotMode = TextilePlotOptions.GIVEN;
	    }
	    if (rm.getAttribute("selection") != null) {
		selection = ((REXPLogical)rm.getAttribute("selection")).isTRUE();
	    }
	} catch (Exception ex) {
	    ex.printStackTrace(System.err);
	    oute = "Error in importing R object";
	} finally {
	    // These removals run whether or not extracting the attributes failed.
	    rEnv.ParseAndEval("if(exists(\".Out\")) rm(.Out)");
	    rEnv.ParseAndEval("if(exists(\".tmp\")) rm(.tmp)");
	    rEnv.ParseAndEval("if(exists(\"..tmp\")) rm(..tmp)");
	}

	return oute;
    }

    HiddenObject getHiddenObject(String RobjectName, String[] DDlangs) {
	HiddenObject ho  = new HiddenObject(env, rEnv).get(RobjectName, "");
	// Stored metadata whose languages differ from the open document forces a new document. The
	// current one is kept only when reordering to its languages succeeds.
	if (ho.list != null) {
	// Start by assuming a new document is to be created.
	    if (!newdoc & ho.Languages != null) {
	    newdoc = true;
	    if (DDlangs != null && DDlangs.length == ho.Languages.length) {
	        HiddenObject hor = ho.adjustLanguageOrder(DDlangs);
	        if (hor != null) {
		newdoc = false;
		ho = hor;
	        }
	   }

	    // Also change the languages of aux and ID vector objects.
	    if (ho.Auxho != null) {
	        HiddenObject hor = ho.Auxho.adjustLanguageOrder(DDlangs);
	        if (hor != null) ho.Auxho = hor;
	    }
	    if (ho.IDho != null) {
	        HiddenObject hor = ho.IDho.adjustLanguageOrder(DDlangs);
	        if (hor != null) ho.IDho = hor;
	    }
	    }
	}else{
	    // Without stored metadata, a new document gets the single default language and an existing
	    // one gets all its languages. Long names fall back to the short names.
	    if (newdoc) {
	ho.Languages = new String[1];
	ho.Languages[0] = env.langs.DefaultLanguage;
	ho.TargetObject = new String[1];
	ho.TargetObject[0] = "Target?";
	ho.LongNames = new String[ho.ShortNames.length][1];
	for (int i=0; i<ho.ShortNames.length; i++)
	ho.LongNames[i][0] = ho.ShortNames[i];
	    }else{
	ho.Languages = env.langs.languages;
	ho.langNum = env.langs.numberOfLanguages;
	ho.langIndex = env.langs.languageNumber;
	ho.Language = env.langs.languageName;
	ho.TargetObject = new String[ho.langNum];
	for (int i=0; i<ho.langNum; i++)
	    ho.TargetObject[i] = "Target?";
	ho.LongNames = new String[ho.ShortNames.length][ho.langNum];
	for (int i=0; i<ho.ShortNames.length; i++)
	    for (int j=0; j<ho.langNum; j++)
	    ho.LongNames[i][j] = ho.ShortNames[i];
	    }
	}
	return ho;
    }

    /**
     * Create a new DandD document if necessary, otherwise use the
     * current one.
     *
     * @param DDlangs a String array of languages to initialize a new
     * DandD document.
     * @param newdoc a flag for a new document.
     */
    void setDoc(String[] DDlangs, boolean newdoc) {
	if (newdoc) {
	    // The change flag is cleared only when the save prompt returns YES_OPTION.
	    if (env.doc != null && dd.save("Save current DandD instance before creating new instance ?") == JOptionPane.YES_OPTION) env.docChange = false;
	    String[] DDtypes = new String[DDlangs.length];
	    String[] DDreps = new String[DDlangs.length];
	    for (int i = 0; i < DDlangs.length; i++) {
		DDtypes[i] = "R objects";
		DDreps[i] = "R Work";
	    }
	    dd.createDoc(DDlangs, DDtypes, DDreps);
	    env.doc = dd.getDocument();

	}else
	    dd.setDocument(env.doc);

    }

    /**
     * Imports the ID vectors and auxiliary vectors of an R object, or
     * an ID vector made from its row names, and stores their object IDs.
     *
     * @param rm a REXP instance for the R object.
     * @param RobjectName a String naming the R object.
     * @param ShortName a String for naming the relation of DandD document.
     * @param IDvecsBuf a StringBuilder instance for ID vectors.
     * @return an error message when it fails or null when succeeds.
     */
    String setIDvecsAndAux(REXP rm, String RobjectName, String ShortName, StringBuilder IDvecsBuf) {
	StringBuilder AuxBuf = new StringBuilder();
	String rowNameIDvecs = "";
	RList rlr = null;
	REXP vec1 = null;
	Vector vnamRecord = null;

	if (ho.list != null) {
	    String eID = "." + RobjectName + "$ID";
	    if (!rEnv.ParseAndEval(eID).isNull() ){
		REXP rIDmn = rEnv.ParseAndEval(eID);
		int lengthRecord = 0;
		try {
		    rlr = rIDmn.asList();
		    vnamRecord = rlr.names;
		    lengthRecord = rlr.at(0).length();
		} catch (Exception e) {
		    e.printStackTrace(System.err);
		}
		if (lengthRecord == numRecord) {
		    // Stored ID vectors are used only when their length matches numRecord. In that case
		    // they replace any ID vectors found among the columns in the IDvecs result.
		    IDvecsBuf = new StringBuilder();
		    for (int i = 0; i < rlr.size(); i++) {
			vec1 = rlr.at(i);
			// importDv reads classOnR, so it is set from this vector as doTransfer does for each column.
			classOnR = vec1.inherits("Date") ? "Date" : vec1.inherits("POSIXct") ? "POSIXct" : null;
			String vname = vnamRecord.get(i).toString();
			String vid = importDv(vec1, vname, ho.IDho);
			if (vid == null) {
			    return "import " + vname + " error";
			} else {
			    if (IDvecsBuf.length() == 0)
				IDvecsBuf.append(vid);
			    else
				IDvecsBuf.append(" " +vid);
			}

		    }
		}
	    }

	    String eAux = "." + RobjectName + "$Aux";
	    if (!rEnv.ParseAndEval(eAux).isNull() ){
		REXP rAuxmn = rEnv.ParseAndEval(eAux);
		int lengthRecord = 0;
		try {
		    rlr = rAuxmn.asList();
		    vnamRecord = rlr.names;
		    lengthRecord = rlr.at(0).length();
		} catch (Exception e) {
		    e.printStackTrace(System.err);
		}
		// Stored auxiliary vectors of any other length are skipped without an error.
		if (lengthRecord == numRecord) {
		    for (int i = 0; i < rlr.size(); i++) {
			vec1 = rlr.at(i);
			// importDv reads classOnR, so it is set from this vector as doTransfer does for each column.
			classOnR = vec1.inherits("Date") ? "Date" : vec1.inherits("POSIXct") ? "POSIXct" : null;
			String vname = vnamRecord.get(i).toString();
			String vid = importDv(vec1, vname, ho.Auxho);
			if (vid == null) {
			    return "import " + vname + " error";
			} else {
			    if (AuxBuf.length() == 0)
				AuxBuf.append(vid);
			    else
				AuxBuf.append(" " +vid);
			}
		    }
		}

	    }
	} else {
	    // Without a hidden object, the row names become one ID vector, added after any ID vectors
	    // found among the columns.
	    try {
		String[] rowNm = rm.getAttribute("row.names").asStrings();
		rowNameIDvecs = rownames2IDvec(rowNm, ShortName, ho.langNum);
	    } catch (Exception e) {
		e.printStackTrace(System.err);
	    }
	    if (IDvecsBuf.length() != 0)
		IDvecsBuf.append(" "+rowNameIDvecs);
	    else
		IDvecsBuf.append(rowNameIDvecs);
	}

	// These fields, not the local buffers of doTransfer, are what makeRelationAndShow receives as
	// Aux and IDvecs.
	IDvecs =  IDvecsBuf.toString();
	Aux = AuxBuf.toString();
	return null;
    }

    /**
     * Creates a relation in a DandD document.
     *
     * @param ho a HiddenObject instance.
     * @param ShortName a String for naming a relation.
     * @param LongName a String array for descriptions of a relation.
     * @param DVs a String of object IDs of the data vectors.
     * @param Aux a String of object IDs of the auxiliary vectors.
     * @param IDvecs a String of object IDs of the ID vectors.
     * @param newdoc a flag for a new document.
     */
    void makeRelationAndShow(HiddenObject ho, String ShortName, String[] LongName, String DVs, String Aux, String IDvecs, boolean newdoc) {
	// Assign an new ID and make a relation
	String relID = env.docEId.getNewId("rel");
	dd.addRelation(relID, DVs, LongName, ShortName,
		ho.TargetObject, ho.Explanation, Aux, IDvecs, env.doc);
	env.doc = dd.getDocument();
	// Register the relation to the DandD instance.
	env.getDandDInstance().initInstance(env.doc, newdoc);
	env.docChange = true;
	env.currentRelationId = "";
	env.setRelationsAndShow(newdoc);

	env.relationChange = true;
	env.topPanel.setLanguageMenu();
	env.frame.requestFocusInWindow();
    }

    /**
     * Imports an R object to DandD.
     *
     * @param vec a REXP instance.
     * @param vname a String naming the R object.
     * @param ho a HiddenObject instance.
     * @return an object ID in DandD when it succeeds or null when it fails.
     */
    public String importDv(REXP vec, String vname, HiddenObject ho) {
	return importDv(vec, vname, ho, null, null, null, null);
    }

    /**
     * Imports an R object to DandD.
     *
     * @param vec a REXP instance.
     * @param vname a String naming the R object.
     * @param ho a HiddenObject instance.
     * @param plotMode a String for a plot mode of the data vector.
     * @param opt a String of options for the data vector.
     * @param cmin a String giving a minimum value.
     * @param cmax a String giving a maximum value.
     * @return an object ID in DandD when it succeeds or null when it fails.
     */
    public String importDv(REXP vec, String vname, 
	    HiddenObject ho, String plotMode, String opt, String cmin, String cmax) {
	String[] vals = null;
	int[] ivec = null;
	RFactor vecf = null;
	String[] ss = null;
	String dtype="", cvals="";
	String codeIDs = "";
	String order = "";
	String ID = "";
	String codes[][][] = ho.Codes;
	String ln[][] = ho.LongNames;
	String unit[][] = ho.Units;
	String ufix[][] = ho.Ufixs;
	String datType[] = ho.DataTypes;
	// dv is the position of this vector among the stored short names. -1 means there is no stored
	// metadata for it.
	int dv = -1;
	if (ho.ShortNames != null)
	    dv = util.matchIndex(vname, ho.ShortNames);

	/* create a new names for a dv, its ln, its codes,
	 * a body string and a ID;
	 * ln: long name
	 */

	ID = env.docEId.getNewId("dv");

	// get attributes
	REXP classA = vec.getAttribute("class");
	DataVectorUtil dvUtil = new DataVectorUtil(env);

	// Numeric vector
	if (vec.isNumeric() & ! vec.isFactor()) {

	    // A Date or POSIXct column found by doTransfer overrides any stored data type.
	    if (classOnR != null)
		dtype = "Time";
	    else if (dv > -1  && datType != null)
		dtype = datType[dv];
	    else
		dtype = "Measurement";

	    try {
		vals = vec.asStrings();
	    } catch (Exception e) {
		e.printStackTrace(System.err);
	    }

	    StringBuilder bodyBuf = new StringBuilder();
	    for (int i = 0; i < vals.length; i++) {
		String val = vals[i];
		// Non-finite values and R's integer NA cannot be kept as measurements, so they are written as NA.
		if (val.equals("NaN") | val.equals("Infinity") | val.equals("-Infinity") | val.equals(String.valueOf(REXPInteger.NA))) {
		    bodyBuf.append(" NA");
		} else {
		    if (classOnR != null) {
			if (classOnR.equals("Date"))
			    // days to milliseconds
			    val = String.valueOf( (long) ( Double.parseDouble(val) * 3600 * 1000 * 24 ));
			if (classOnR.equals("POSIXct"))
			    val = String.valueOf( (long) ( Double.parseDouble(val) * 1000 ) );
		    }
		    bodyBuf.append(" "+val);
		}
	    }

	    cvals = bodyBuf.toString();
	} // Logical vector
	else if (vec.isLogical()) {
	    dtype = "Logical";
	    boolean[] valsf = null;
	    boolean[] valsi = ((REXPLogical)vec).isTRUE();
	    try {
		valsf = vec.isNA();
	    } catch (Exception e) {
		e.printStackTrace(System.err);
	    }

	    StringBuilder bodyBuf = new StringBuilder();
	    for (int i = 0; i < valsi.length; i++) {
		String flag1;
		// The 1-based codes point into the code list built below, which is always written FALSE
		// first and TRUE second. So 1 means FALSE, 2 means TRUE, and NA is tested first so it wins
		// over either.
		if (valsf[i])
		    flag1 = "NA";
		else if (valsi[i])
		    flag1 = "2";
		else
		    flag1 = "1";

		bodyBuf.append(" " + flag1);
	    }

	    // One code object is made per language, and their IDs are joined with spaces.
	    for (int i = 0; i < ho.langNum; i++) {
		StringBuilder bufCd = new StringBuilder();
		String codeFALSE = "FALSE";
		String codeTRUE = "TRUE";
		// Stored labels replace FALSE/TRUE only when there are some for this vector and language.
		if (codes != null && dv != -1 && codes[dv] != null && codes[dv][i] != null) {
		    codeFALSE = codes[dv][i][0];
		    codeTRUE = codes[dv][i][1];
		}
		bufCd.append("\"" + codeFALSE + "\" \"" + codeTRUE + "\"");
		String codeName = env.docEId.getNewId(ID + ".code");
		dd.createCode(bufCd.toString(),  codeName, env.doc);
		codeIDs += " " + codeName;
	    }

	    cvals = bodyBuf.toString();
	} // Factor vector
	else if (vec.isFactor()) {
	    dtype = "Mark";
	    if (classA!=null) {
		try {
		    String[] classV = classA.asStrings();
		    for (int j=0; j<classV.length; j++)
		        if (classV[j].equals("ordered")) {
			    order = "ascending";
		        }
		} catch (Exception e) {
		    e.printStackTrace(System.err);
		}	
	    }

	    try {
		vecf = vec.asFactor();
		ivec = vecf.asIntegers();
	    } catch (Exception e) {
		e.printStackTrace(System.err);
	    }

	    StringBuilder bodyBuf = new StringBuilder();
	    for (int i = 0; i < ivec.length; i++) {
		String factor;
		// Factor values are 1-based indexes into the levels, in the same order as the code strings
		// written below. A value that is zero or negative is written as NA.
		if (ivec[i] <= 0)
		    factor = "NA";
		else
		    factor = String.valueOf(ivec[i]);

		bodyBuf.append(" "+factor);
	    }

	    String[] levels = vecf.levels();
	    if (levels.length == 0) {
		errorMessage = "DV: no levels";
		return null;
	    } else {
		// Stored codes are used only when they cover every language. Otherwise the levels serve as
		// codes in each language.
		if (codes == null || dv <= -1 || codes[dv] == null || codes[dv].length != ho.langNum) {
		    StringBuilder bufCd = new StringBuilder();
		    bufCd.append("\"" + levels[0] + "\"");
		    for (int i = 1; i < levels.length; i++)
			bufCd.append(" \"" + levels[i] + "\"");
		    String orgCode = bufCd.toString();
		    for (int i = 0; i < ho.langNum; i++) {
			String codeName = env.docEId.getNewId(ID + ".code");
			dd.createCode(orgCode, codeName, order, env.doc);
			codeIDs +=  " " + codeName;
		    }

		} else {
		    // This reorders the stored labels so they follow the level order R reports now.
		    String[][] codes1 = remakeCodes(levels, ho.langIndex, ho.langNum, codes[dv]);
		    for (int i = 0; i < codes1.length; i++) {
			StringBuilder bufCd = new StringBuilder();
			bufCd.append("\"" + codes1[i][0] + "\"");
			for (int j = 1; j < codes1[i].length; j++) {
			    bufCd.append(" \"" + codes1[i][j] + "\"");
			}
			String orgCode = bufCd.toString();
			String codeName = env.docEId.getNewId(ID + ".code");
			dd.createCode(orgCode, codeName, order, env.doc);
			codeIDs +=  " " + codeName;
		    }
		}
	    }
	    // A factor with as many levels as records is flagged as an ID vector, so doTransfer keeps
	    // it out of the data vectors.
	    IDflag = levels.length == ivec.length;

	    cvals = bodyBuf.toString();
	} // character string
	else if (classA == null) {
	    dtype = "Mark";
	    try {
		ss = vec.asStrings();
	    } catch (Exception e) {
		e.printStackTrace(System.err);
	    }

	    HashMap<String, String> result = dvUtil.makeCodeBodyStrings(ss);
	    for (int i = 0; i < ho.langNum; i++) {
		String codeName = env.docEId.getNewId(ID + ".code");
		dd.createCode(result.get("codeString"), codeName, order, env.doc);
		codeIDs += " " + codeName;
	    }
	    cvals = result.get("bodyString");
	    IDflag = dvUtil.ID;

	} else {
	    errorMessage = "DV: unsupported class " + classA  + " in data frame";
	    return null;
	}

	String[] ln1 = null;
	// Stored long names are used only when they cover every language. Otherwise the column name is
	// used, and "resid" is given a translated long name.
	if (ln != null && dv > -1 && ln[dv] != null && ln[dv].length == ho.langNum)
	    ln1 = ln[dv];
	else {
	    ln1 = new String[ho.langNum];
	    for (int j = 0;  j < ho.langNum; j++) {
		ln1[j] = vname;
		if (vname.equals("resid")) {
		    if (ho.Languages[j].equals("Japanese"))
			ln1[j] = "残差";
		    else
			ln1[j] = "Residuals";
		}
	    }
	}

	String lns = "";
	int i;
	for (i = 0; i < ho.langNum; i++) {
	    lns = lns + " " + env.docEId.getNewId(ID + ".ln") ;
	}

	String[] unit1 = null;
	String[] ufix1 = null;
	String us = "";
	// Units are written only when stored for this vector in every language.
	if  (unit != null && dv > -1 && unit[dv] != null && unit[dv].length == ho.langNum) {
	    unit1 = unit[dv];
	    ufix1 = ufix[dv];
	    for (int j = 0; j < unit1.length; j++)
		us = us + " " + env.docEId.getNewId(ID + ".unit");
	}

	dd.appendDV(ID, dtype, ln1, vname, lns.trim(),  codeIDs.trim(), cvals, unit1, us.trim(), ufix1, plotMode, opt, cmin, cmax);

	return ID;

    }

    /**
     * When the current levels equal the stored labels of the current language, the stored codes
     * are returned as they are. Otherwise each level is looked up among those labels, and that
     * position is taken in every language. For example, stored a,b with levels b,a gives the
     * columns swapped. A level that is not among the stored labels is its own label in every
     * language.
     */
    private String[][] remakeCodes(String[] levels, int langIndex, int langNum, String[][] codes) {
	String orgLevels[] = codes[langIndex];

	if (util.compare(levels, orgLevels))
	    return codes;

	String[][] codes1 = new String[langNum][levels.length];
	Map<String, Integer> hm = new LinkedHashMap<String, Integer>();
	for (int i = 0; i < orgLevels.length; i++)
	    hm.put(orgLevels[i], i);

	for (int i = 0; i < levels.length; i++) {
	    Integer j = hm.get(levels[i]);
	    for (int k = 0; k < langNum; k++)
		codes1[k][i] = (j == null) ? levels[i] : codes[k][j];
	}
	hm.clear();

	return codes1;
    }

    /**
     * Creates an ID vector from the row names of an R object.
     *
     * @param rowNames a String array of row names.
     * @param ShortName a String naming the relation.
     * @param langNum the number of languages.
     * @return an object ID in DandD.
     */
    private String rownames2IDvec(String[] rowNames, String ShortName, int langNum) {
	// Codes are given in order of first appearance and start at 1; a repeated row name reuses its
	// code. Row names a,b,a give the body " 1 2 1" and the codes "a" "b".
	HashMap<String, String> hm = new HashMap<String, String>();
	int n = 0;
	StringBuilder bodyBuf = new StringBuilder();
	StringBuilder codeBuf = new StringBuilder();
	for (int i = 0; i < rowNames.length; i++) {
	    String rowName = rowNames[i];
	    if (hm.containsKey(rowName))
		bodyBuf.append(" " + hm.get(rowName));
	    else {
		// A new row name gets the next code number.
		hm.put(rowName, String.valueOf(n + 1));
		codeBuf.append(" \"" + rowName + "\"");
		bodyBuf.append(" " + String.valueOf(n + 1));
		n++;
	    }
	}

	String ID = env.docEId.getNewId("dv");
	String codeIDs = "";
	String lns = "";
	String orgCode = codeBuf.toString();
	String vname = ShortName + ".ID";
	String[] ln1 = new String[langNum];
	for (int i = 0; i < langNum; i++) {
	    String codeName = env.docEId.getNewId(ID + ".code");
	    dd.createCode(orgCode, codeName, env.doc);
	    codeIDs = codeIDs + " " + codeName;
	    lns = lns + " " + env.docEId.getNewId(ID + ".ln");
	    ln1[i] = "rownames";
	}
	dd.appendDV(ID, "Mark", ln1, vname, lns.trim(), codeIDs.trim(), bodyBuf.toString());
	return ID;
    }

}
