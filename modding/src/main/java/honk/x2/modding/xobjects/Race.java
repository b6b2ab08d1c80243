package honk.x2.modding.xobjects;

import java.util.HashMap;
import java.util.Map;

public class Race { // lookup between race names and race numbers, read from "races.xml"
	static HashMap raceMap = XObject.parseObject("races.xml","race");  //$NON-NLS-1$//$NON-NLS-2$
	private Race(){
		// prevent creation
	}
	/**
	 * Scans every entry for one whose name equals the argument and returns its key parsed as an
	 * int, or 0 when nothing matches.
	 */
	public static int intFrom(String fromRace){
		Object[] array = raceMap.entrySet().toArray();
		for (int i = 0; i < array.length; i++) {
			Map.Entry entry = (Map.Entry)array[i];
			XObject.Entry val = (XObject.Entry)entry.getValue();
			if(val.name.equals(fromRace)){
				String key = (String)entry.getKey();
				return Integer.parseInt(key);
			}
		}
		return 0;
	}
	/**
	 * The number is converted to its string key for lookup, and an unknown number returns null.
	 */
	public static String stringFrom(int from){
		XObject.Entry entry = (XObject.Entry)raceMap.get(String.valueOf(from));
		if(entry == null){
			return null;
		}
		return entry.name;
	}
}
