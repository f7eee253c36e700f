/*
 * Wraps the metrics library's Trap with a name given at construction, and adds helpers that turn a
 * pass/fail flag into a log level and append key/value parameters, including a result code and
 * message pair.
 */
package it.ixdevex.secure_player_lib.metrics_kit.trap;

import it.ixdevex.metrics_library.Enums;
import it.ixdevex.metrics_library.Parameter;
import it.ixdevex.metrics_library.Trap;

public class GenericTrap extends Trap {
	
	public GenericTrap(String trapName) {
		super();
		this.name = trapName;
	}
	
	@Override
	protected String getTrapName() {
		return this.name;
	}
	
	
	public void closeTrap(boolean result) {
		closeTrap(result ? Enums.LevelEnum.INFO : Enums.LevelEnum.ERROR);
	}

	public void addParameter(String key, String value, boolean variable) {
		parameters.add(new Parameter(key, value, variable));
	}
	
	public void addErrorCode(int error) {
		addErrorCode(error, null);
	}
	
	public void addErrorCode(int error, String errorMsg) {
		// The code is stored as decimal text, so 404 becomes "404"; the one-argument overload
		// still adds errorMsg, with a null value.
		parameters.add(new Parameter("resultCode", "" + error, false));
		parameters.add(new Parameter("errorMsg", errorMsg, false));
	}
}
