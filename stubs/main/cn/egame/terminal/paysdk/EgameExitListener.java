// Stand-in for the billing SDK's exit listener: only the members this project calls.
package cn.egame.terminal.paysdk;

public interface EgameExitListener {
	void exit();
	void cancel();
}
