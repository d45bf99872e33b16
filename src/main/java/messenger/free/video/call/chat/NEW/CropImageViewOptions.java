/*
 * Empty class with no fields or methods, so it holds no crop options itself.
 */
package messenger.free.video.call.chat.NEW;

public class CropImageViewOptions {
}
