// Stand-in for the billing SDK's purchase listener: only the members this project calls.
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener {
	void paySuccess(Map<String, String> params);
	void payFailed(Map<String, String> params, int errorInt);
	void payCancel(Map<String, String> params);
}
