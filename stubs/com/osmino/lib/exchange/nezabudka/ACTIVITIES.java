// Stand-in for the analytics library's screen names, which are not served.
package com.osmino.lib.exchange.nezabudka;

public enum ACTIVITIES {
	ACT_PORTAL
}
