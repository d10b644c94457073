/*
 * Steps to the next post and redraws, treating a negative current index as 0. With three posts, -1
 * or 0 goes to 1, and 2 wraps to 0.
 */
package selnotia.widget;

/**
 * 换到下一张推荐图片，最后一张之后回到第一张。
 */
class Preview2NextRunnable implements Runnable {
	final HuashuoMainImagePreview2 preview;

	Preview2NextRunnable(HuashuoMainImagePreview2 preview) {
		this.preview = preview;
	}

	@Override
	public void run() {
		preview.setCurrentItem((Math.max(preview.getCurrentItem(), 0) + 1) % preview.posts.size());
		preview.showCurrentPost();
	}
}
