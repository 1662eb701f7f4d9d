// Stand-in for the Smaato SOMA SDK: banner sizes.
package com.smaato.soma;

public enum AdDimension {
	MEDIUMRECTANGLE
}
