/*
 * Builds the fixed list of command objects. Each payload is wrapped in braces, so ATCommandOutput
 * sends it as text rather than hex.
 */
package com.ixlaro.tosrblue.config;

import com.ixlaro.tosrblue.command.ATCommandOutput;

import java.util.ArrayList;

public class ATConfig {

	/**
	 * Returns a new instance of all available commands
	 * @return a list of ATCommandOutput instances
	 */
	public static ArrayList<ATCommandOutput> getCommands() {
		// Every call creates new instances, which matters because each one is a Thread and can be
		// started only once.
		ArrayList<ATCommandOutput> cmds = new ArrayList<ATCommandOutput>();

		cmds.add(new ATCommandOutput("{a}", "a", "串口触发"));
		cmds.add(new ATCommandOutput("{G2101/4}", "G2101/4", "串口触发设置"));
		cmds.add(new ATCommandOutput("{G2101/5}", "G2101/5", "串口||按键触发设置 "));
		cmds.add(new ATCommandOutput("{G2105/0}", "G2105/0 ", "经济模式"));
		cmds.add(new ATCommandOutput("{G2105/10}", "G2105/10", "高性能模式"));
		cmds.add(new ATCommandOutput("{G2101/2}", "G2101/2", "按键电平触发"));
		cmds.add(new ATCommandOutput("{G2101/3}", "G2101/3", "按键边沿触发"));
		
		return cmds;
	}
	
}
