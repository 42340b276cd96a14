/*
 * Data holder that pairs a friend flag with a list of DiscussGroup entries, exposed both as public
 * fields and through matching getters and setters.
 */
package com.dranefen.doctor.android.entity;

import java.util.List;

public class ActiveDoc extends Entity {
	public boolean ISFRIEND;
	public List<DiscussGroup> DATA;

	public boolean isISFRIEND() {
		return ISFRIEND;
	}

	public void setISFRIEND(boolean iSFRIEND) {
		ISFRIEND = iSFRIEND;
	}

	public List<DiscussGroup> getDATA() {
		return DATA;

	}

	public void setDATA(List<DiscussGroup> dATA) {
		DATA = dATA;
	}
}
