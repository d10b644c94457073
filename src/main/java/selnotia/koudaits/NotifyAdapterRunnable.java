package selnotia.koudaits;

/**
 * Notifies the member grid adapter that its data changed.
 */
class NotifyAdapterRunnable implements Runnable {
    final HuashuoShequnMainActivity.MemberImageCallback parent;

    NotifyAdapterRunnable(HuashuoShequnMainActivity.MemberImageCallback parent) {
        this.parent = parent;
    }
        @Override
        public void run() {
            // The cast needs a MemberGridAdapter; a null adapter, before one is set, is skipped.
            HuashuoShequnMainActivity.MemberGridAdapter adapter = (HuashuoShequnMainActivity.MemberGridAdapter)parent.activity.memGridView.getAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
