package com.solreria.server.mc.session;

import com.solreria.server.mc.McUtils;

import java.util.List;

public class Guests {

	private List<Guest> guest;

	public List<Guest> getGuest() {
		return guest;
	}

	public void setGuest(List<Guest> guest) {
		this.guest = guest;
	}

	/**
	 * Get list size.
	 * @return the size
	 */
	public int size() {
		return guest == null ? 0 : guest.size();
	}

	/**
	 * Find guest's descriptor.
	 * @param session session ID
	 * @param uuid GUID
	 * @param md5 MD5 of session+key+uuid
	 * @return the descriptor
	 */
	public Guest findGuest( String session, String uuid, String md5 ) {
		if ( guest != null ) {
			for ( Guest m : guest ) {

				if ( McUtils.MD5( session + m.getKey() + uuid).equals( md5)) {
					return m;
				}
			}
		}

		return null;
	}
}
