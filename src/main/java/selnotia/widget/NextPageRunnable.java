/*
 * Advances the pager by one page with smooth scrolling, wrapping modulo the post count; with three
 * posts, page 2 goes to 0.
 */
package selnotia.widget;

/**
 * 定时翻到下一张推荐图片，最后一张之后回到第一张。
 */
class NextPageRunnable implements Runnable {
	final HuashuoMainImagePreview preview;

	NextPageRunnable(HuashuoMainImagePreview preview) {
		this.preview = preview;
	}

	@Override
	public void run() {
		preview.setCurrentItem((preview.getCurrentItem() + 1) % preview.posts.size(), true);
	}
}
