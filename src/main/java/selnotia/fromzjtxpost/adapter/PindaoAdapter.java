/*
 * Lists PindaoInfo2 channels as rows with a logo, a name and a check icon. getView shows a default
 * logo unless the channel has a logo id. In that case AvatarLoader may return a bitmap at once, or
 * hand it later to a PindaoLogoCallback bound to that row's logo view. The check icon marks the
 * channel whose name equals a stored preference chosen by mode: "selectPindao" in
 * AppCache.pindaoPrefs when mode is null, otherwise "homePindao" in AppCache.homePrefs.
 */
package selnotia.fromzjtxpost.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.fromzjtxpost.AppCache;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfo2;

import java.util.List;

public class PindaoAdapter extends BaseAdapter {

	/**
	 * Only the three-argument constructor sets this, the context, the list and the inflater, so
	 * getView needs that constructor.
	 */
	AvatarLoader imageLoader = null;

	Drawable defaultLogo = null;
	private Context context;
	private List<PindaoInfo2> pindaos;
	private String mode;
	private LayoutInflater inflater;

	public PindaoAdapter() {

	}

	public PindaoAdapter(Context context, List<PindaoInfo2> pindaos, String mode) {
		this.context = context;
		this.pindaos = pindaos;
		this.mode = mode;
		imageLoader = new AvatarLoader(context);
		defaultLogo = context.getResources().getDrawable(R.drawable.zjtx_ico);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return pindaos != null ? pindaos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return pindaos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PindaoInfo2 pindao = pindaos.get(position);

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.app_select_pindao_item,
					null);

		}

		// A new holder is filled on every call and set as the tag, so it always refers to the
		// entry just drawn.
		PindaoViewHolder holder = new PindaoViewHolder();

		holder.logo = convertView.findViewById(R.id.select_pindao_logo);
		holder.title = ((TextView) convertView
				.findViewById(R.id.select_pindao_title));
		holder.images = ((ImageView) convertView
				.findViewById(R.id.select_pindao_images));
		holder.pindao = pindao;

		// a logo id of "0" means the channel has no logo of its own
		Drawable cachedImage = defaultLogo;
		if ((pindao.logoId != null) && (!pindao.logoId.equals("0"))) {
			Bitmap logo = imageLoader.loadImage(pindao.logoId,
					new PindaoLogoCallback(holder.logo));
			// A non-null result means the logo was ready now. Otherwise the default is shown until
			// the loader calls onImageLoaded on the callback.
			if (logo != null) {
				cachedImage = new ImageDrawable(logo);
			}
		}

		if (cachedImage != null) {
			holder.logo.setBackgroundDrawable(cachedImage);
		}
		if (pindao.name != null) {
			holder.title.setText("" + pindao.name);
		}
		String pindaoString;
		// Either way, a null preference or a different name clears the icon. Only an exact name
		// match shows sure_addr_ico.
		if (this.mode == null) {
			pindaoString = AppCache.pindaoPrefs.get("selectPindao");
			if ((pindaoString == null) || (!pindaoString.equals(pindao.name)))
				holder.images.setBackgroundDrawable(null);
			else
				holder.images.setBackgroundDrawable(this.context.getResources()
						.getDrawable(R.drawable.sure_addr_ico));
		} else {
			pindaoString = AppCache.homePrefs.get("homePindao");// 首页频道
			if ((pindaoString == null) || (!pindaoString.equals(pindao.name)))
				holder.images.setBackgroundDrawable(null);
			else
				holder.images.setBackgroundDrawable(this.context.getResources()
						.getDrawable(R.drawable.sure_addr_ico));
		}

		convertView.setTag(holder);
		return convertView;
	}

	public class PindaoLogoCallback implements ImageCallback {

		View logoView = null;


		public PindaoLogoCallback(View logoView) {
			this.logoView = logoView;
		}

		@Override
		public void onImageLoaded(Bitmap bitmap) {
			// A null bitmap or view leaves the current background in place.
			if ((this.logoView == null) || (bitmap == null)) {
				return;
			}

			ImageDrawable image = new ImageDrawable(bitmap);

			this.logoView.setBackgroundDrawable(image);
		}

	}

	public class PindaoViewHolder {
		public View logo;
		public ImageView images;
		public PindaoInfo2 pindao;
		public TextView title = null;

		public PindaoViewHolder() {
		}
	}
}
