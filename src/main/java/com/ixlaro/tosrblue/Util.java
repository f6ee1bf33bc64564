/*
 * Shared integer codes for connection states and handler messages, plus a hex formatting helper.
 */
package com.ixlaro.tosrblue;

public class Util {
		public static final int STATE_NONE = 0;       //  初始化
		public static final int STATE_LISTEN = 1;     //  正在侦听来的连接

		public static final int STATE_CONNECTING = 2; //  正在连接
		public static final int STATE_CONNECTED = 3;  // 已经与远程设备连接

		public static final int BT_STATE = 101;//蓝牙状态
		public static final int BT_DATA = 102;//蓝牙数据
		public static final int BT_EXIT = 103;//退出应用程序
		
	    public static final int BT_DATA_RELAY = 105;//继电器数据
		public static final int BT_DATA_PASSWORD = 106;//密码数据
		public static final int BT_DATA_MODE = 107;//更改模式
		
		/**
		 * Integer.toHexString gives lowercase digits with no padding or prefix: 10 gives "a" and
		 * 255 gives "ff", while -1 gives "ffffffff".
		 */
		public static String  num2hex(int i){
			String s=Integer.toHexString(i);
			return s;
		}
		
		
}
