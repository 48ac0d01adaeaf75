/*
 * Names four push channel kinds, W through Z; PushControl.channelCodes lists matching lowercase
 * codes.
 */
package push;

public enum PushChannelKind {
	W,
	X,
	Y,
	Z,
}
