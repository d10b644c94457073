package selnotia.koudaits;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span whose click does nothing; it keeps the adapter that created it.
 */
class NoopClickableSpan extends ClickableSpan
{
  final BbsKindAdapter adapter;
  NoopClickableSpan(BbsKindAdapter adapter)
  {
    this.adapter = adapter;
  }
  @Override
  public void onClick(View widget)
  {}
}
