package com.telnelia.vsofopay;

/**
 * The billing channel the server picked for this order (answer field "channel" of the init
 * request); sent back with the phone and pay requests.
 */
class ChannelInfo {

	final String channel;

	ChannelInfo(String channel) {
		this.channel = channel;
	}
}
