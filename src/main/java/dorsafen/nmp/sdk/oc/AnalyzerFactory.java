/*
 * Maps an output category number to a new analyzer: 0 local, 1 digital, 2 analog, 3 mirror, 4
 * compromised. Any other value returns null, which callers must check.
 */
package dorsafen.nmp.sdk.oc;

public class AnalyzerFactory {

	public static IStateAnalyzer createAnalyzer(int category) {
		IStateAnalyzer analyer = null;
		if (category == 1) { //digital
			analyer = new OutputDeviceDigitalAnalyzer();
		} else if (category == 2) { //analog
			analyer = new OutputDeviceAnalogAnalyzer();
		} else if (category == 3) { //mirror
			analyer = new OutputDeviceMirrorAnalyzer();
		} else if (category == 0) { //local
			analyer = new OutputDeviceLocalAnalyzer();
		} else if (category == 4) { //rejected
			analyer = new OutputDeviceCompromisedAnalyzer();
		}
		return analyer;
	}
}
