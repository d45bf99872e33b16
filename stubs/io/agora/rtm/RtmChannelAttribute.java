// Stand-in for Agora RTM's channel attribute (the stand-in server keeps no channel attributes).
package io.agora.rtm;

public class RtmChannelAttribute {
}
