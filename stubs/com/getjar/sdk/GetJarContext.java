// Stand-in for the GetJar SDK: the context that GetJarManager creates.
package com.getjar.sdk;

public class GetJarContext {

	GetJarContext() {
	}
}
