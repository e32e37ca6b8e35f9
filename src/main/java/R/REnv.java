package R;

import org.rosuda.REngine.REXP;
import org.rosuda.REngine.JRI.JRIEngine;

/**
 * The R session embedded in the program through JRI. There is one R per process: the engine is
 * started by the first REnv and shared by every later one.
 */
public class REnv {
	static JRIEngine engine = null;

	public REnv(){
		synchronized( REnv.class ){
			if( engine == null ){
				try{
					engine = new JRIEngine( new String[]{ "--no-save" } );
				}catch( Exception e ){ e.printStackTrace( System.err ); }
			}
		}
	}

	/**
	 * Evaluates cmd in R's global environment. On an R error the error is printed to System.err
	 * and null is returned.
	 */
	public REXP ParseAndEval( String cmd ){
		try{
			return engine.parseAndEval( cmd );
		}catch( Exception e ){
			System.err.println( "R: " + cmd + ": " + e.getMessage() );
			return null;
		}
	}

	/**
	 * Assigns value to name in R's global environment. Errors are printed to System.err.
	 */
	public void Assign( String name, REXP value ){
		try{
			engine.assign( name, value );
		}catch( Exception e ){ e.printStackTrace( System.err ); }
	}
}
