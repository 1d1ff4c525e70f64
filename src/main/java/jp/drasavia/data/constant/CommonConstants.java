/*
 * Maps each platform to a fixed integer id, 1 for DRASAVIA, 2 for PLUS and 3 for WEB, read through
 * getPlatformId.
 */
package jp.drasavia.data.constant;

public class CommonConstants {
	public static enum PlatformId {
		DRASAVIA(1),  // コミコ
		PLUS(2),    // プラス
		WEB(3),      // Web
		;
		public Integer platformId;
		PlatformId(Integer _platformId){
			this.platformId = _platformId;
		}

		public Integer getPlatformId(){
			return this.platformId;
		}
	}

}
