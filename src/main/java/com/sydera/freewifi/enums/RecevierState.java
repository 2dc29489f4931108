/*
 * Broadcast events for download, install, uninstall and network changes, each tied to a numeric
 * code. value() turns the code into a decimal string that serves as an Intent action. valueOf(int)
 * turns a parsed action back into the constant, so a sender and a receiver agree through the
 * number alone.
 */
package com.sydera.freewifi.enums;

public enum RecevierState {
	FAILURE(1010900, "com.sydera.ihponeassess.failure"), CANCEL(
			1020801, "com.sydera.ihponeassess.cancel"), DOWNSUCCESS(
					1030702, "com.sydera.ihponeassess.downLoadSuccess"), REMOVEDOWNLOADTASK(
							1040603,
							"com.sydera.ihponeassess.removeDownLoadTask"), ADDNEWDOWNLOAD(
									1050504,
									"com.sydera.ihponeassess.addNewDownLoad"), INSTALLSUC(
											1060405,
											"com.sydera.ihponeassess.installSuc"), UNINSTALLSUC(
													1070306,
													"com.sydera.ihponeassess.uninstallSuc"), CHANGEAPPSTATE(
															1080207,
															"com.sydera.ihponeassess.changeAppState"), CONNECTIVITY_CHANGE(
																	1090108,
																	"com.sydera.ihponeassess.CONNECTIVITY_CHANGE"), CHECK_DOWN_APP(
																			1010009,
																			"com.sydera.iphoneassess.check_down_app"), DOWN_WAITING_APP(
																					10110010,
																					"com.sydera.iphoneassess.down_waiting_app"), INSTALL_RUNNING_APP(
																							10110011,
																							"com.sydera.iphoneassess.down_waiting_app");
	/**
	 * Numeric code behind value(), which valueOf(int) must match case for case.
	 */
	private int mValue;

	private RecevierState(int value, String action) {
		this.mValue = value;
	}

	/**
	 * For example, CONNECTIVITY_CHANGE gives "1090108", which DownRecevier parses back with
	 * Integer.parseInt.
	 */
	public String value() {
		return String.valueOf(mValue);
	}

	/**
	 * Overloads the enum's built-in valueOf(String) and returns null for a code with no case, such
	 * as 0.
	 */
	public static RecevierState valueOf(int action) {
		RecevierState result = null;
		switch (action) {
		case 1010900:
			result = FAILURE;
			break;
		case 1020801:
			result = CANCEL;
			break;
		case 1030702:
			result = DOWNSUCCESS;
			break;
		case 1040603:
			result = REMOVEDOWNLOADTASK;
			break;
		case 1050504:
			result = ADDNEWDOWNLOAD;
			break;
		case 1060405:
			result = INSTALLSUC;
			break;
		case 1070306:
			result = UNINSTALLSUC;
			break;
		case 1080207:
			result = CHANGEAPPSTATE;
			break;
		case 1090108:
			result = CONNECTIVITY_CHANGE;
			break;
		case 1010009:
			result = CHECK_DOWN_APP;
			break;
		case 10110010:
			result = DOWN_WAITING_APP;
			break;
		case 10110011:
			result = INSTALL_RUNNING_APP;
			break;
		default:
			result = null;
		}
		return result;
	}
}
