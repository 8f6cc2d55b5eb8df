// Stand-in for the Vungle SDK's AdConfig: the defaults.
package com.vungle.warren;

public class AdConfig {
}
