package com.umeng.socialize.bean;

// Stand-in for the Umeng social SDK's entity: the share subject of a service, named by its descriptor.

public class SocializeEntity {

	public final String mDescriptor;

	public SocializeEntity(String descriptor) {
		mDescriptor = descriptor;
	}
}
