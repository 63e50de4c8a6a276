/*
 * Names which client state setting changed, each with a fixed integer code. findByValue and
 * findByName turn a code or an exact name back into a constant and return null for anything else.
 */
package com.amazon.storm.lightning.services.v2;

//A way to reference which client state variable might have changed
public enum LClientStateChangeType {
		Unknown(0),
		MouseMode(1),
		SoftRemote(2);
	
		private final int value;
	
		private LClientStateChangeType(int value) {
			this.value = value;
		}
	
		public int getValue() {
			return value;
		}
	
		/**
		 * For example, 2 gives SoftRemote, while 3 or -1 gives null.
		 */
		public static LClientStateChangeType findByValue(int value) { 
			switch (value) {
				case 0:
					return Unknown;
				case 1:
					return MouseMode;
				case 2:
					return SoftRemote;
				default:
					return null;
			}
		}

		/**
		 * Matching is exact and case-sensitive, so "mousemode" or a null name gives null.
		 */
		public static LClientStateChangeType findByName(String name) { 
			if("Unknown".equals(name)) { return Unknown; }
			if("MouseMode".equals(name)) { return MouseMode; }
			if("SoftRemote".equals(name)) { return SoftRemote; }
			
			return null;
		}
}
