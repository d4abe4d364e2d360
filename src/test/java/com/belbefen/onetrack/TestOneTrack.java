package com.belbefen.onetrack;

import com.belbefen.onetrack.stubs.ContactsProviderStub;

/**
 * The Application that Robolectric takes in place of OneTrack: the contacts stand-in is
 * registered when it is made, before OneTrack.onCreate reads the contacts.
 */
public class TestOneTrack extends OneTrack {
	public TestOneTrack() {
		ContactsProviderStub.register();
	}
}
