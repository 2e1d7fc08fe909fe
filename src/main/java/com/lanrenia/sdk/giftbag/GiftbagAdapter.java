/*
 * Supplies gift-bag rows to a ListView. Each row is inflated once, and its child views are cached
 * in a ViewHolder stored as the view's tag. That row is then refilled for whichever item it shows
 * after recycling. Icons load asynchronously through the shared ImageLoader, using the options
 * built in the constructor. The operate button carries its GiftbagInfo as a tag, so one shared
 * click listener can tell which item was pressed. updateGiftbags refills the list the adapter was
 * built with in place rather than swapping the reference.
 */
package com.lanrenia.sdk.giftbag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.data.model.GiftbagInfo;
import com.lanrenia.sdk.image.ImageFadeListener;

import java.util.List;

/**
 * 礼包Adapter
 */
public class GiftbagAdapter extends BaseAdapter {

  /**
   * The same placeholder drawable is used while loading, for an empty URI and on failure; images
   * are cached both in memory and on disk.
   */
  private DisplayImageOptions displayOptions;
  private ImageLoadingListener imageLoadingListener = new ImageFadeListener();

  private Context context;
  private ListView listView;
  private LayoutInflater inflater;
  private List<GiftbagInfo> giftbags;

  /**
   * Display mode read by bindView: 2 selects the copy layout with the card code shown, and any
   * other value selects the receive layout.
   */
  private int mode = 1;
  /**
   * Shared by every row's operate button; bindView attaches whatever listener is current at bind
   * time, so it must be set before rows are drawn.
   */
  private View.OnClickListener operateClickListener;

  public GiftbagAdapter(Context context, List<GiftbagInfo> giftbags, ListView listView) {
    this.giftbags = giftbags;
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.listView = listView;

    displayOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.acehand_ic_default)
        .showImageForEmptyUri(R.drawable.acehand_ic_default)
        .showImageOnFail(R.drawable.acehand_ic_default)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .build();
  }

  public int getMode() {
    return mode;
  }

  public void setOperateClickListener(View.OnClickListener l) {
    operateClickListener = l;
  }

  @Override
  public int getCount() {
    // A null list reports zero rows, so the ListView shows nothing instead of failing.
    return giftbags == null ? 0 : giftbags.size();
  }

  @Override
  public Object getItem(int position) {
    return getGiftbag(position);
  }

  public GiftbagInfo getGiftbag(int position) {
    // A null list returns null; otherwise an out-of-range position throws from the List.
    return giftbags == null ? null : giftbags.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Positions double as ids, so an id names a slot, not a gift bag, and changes meaning after
    // updateGiftbags.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;
    ViewHolder holder;
    // Recycled rows already hold a ViewHolder in their tag, so only fresh rows pay for inflate and
    // findViewById.
    if (convertView == null) {
      holder = new ViewHolder();
      view = inflater.inflate(R.layout.acehand_item_giftbaginfo, parent, false);

      holder.iconView = (ImageView) view.findViewById(R.id.acehand_img_icon);
      holder.titleView = (TextView) view.findViewById(R.id.acehand_tv_title);
      holder.descView = (TextView) view.findViewById(R.id.acehand_tv_desc);
      holder.codeView = (TextView) view.findViewById(R.id.acehand_tv_code);
      holder.operateButton = (Button) view.findViewById(R.id.acehand_btn_operate);
      view.setTag(holder);
    } else {
      view = convertView;
      holder = (ViewHolder) convertView.getTag();
    }

    final GiftbagInfo giftbag = getGiftbag(position);
    bindView(giftbag, holder);
    return view;
  }

  private void bindView(final GiftbagInfo giftbag, ViewHolder holder) {

    holder.titleView.setText(giftbag.getName());
    holder.descView.setText(giftbag.getContent());
    holder.codeView.setText(giftbag.getCardCode());

    int visibilityCode;
    final String operateText;

    // mode 2 shows the card code with a copy action, every other mode a receive action
    switch (getMode()) {
      default:
        operateText = context.getString(R.string.acehand_receive);
        visibilityCode = View.GONE;
        break;
      case 2:
        operateText = context.getString(R.string.acehand_copy);
        visibilityCode = View.VISIBLE;
        break;
    }

    ImageLoader.getInstance().displayImage(giftbag.getIconUrl(),
        holder.iconView, displayOptions, imageLoadingListener);
    holder.codeView.setVisibility(visibilityCode);
    holder.operateButton.setText(operateText);
    // Reset on every bind because a recycled button still carries the previous item; the listener
    // casts this tag back to GiftbagInfo.
    holder.operateButton.setTag(giftbag);
    holder.operateButton.setOnClickListener(operateClickListener);
    holder.operateButton.setVisibility(View.VISIBLE);
  }

  public void updateGiftbags(List<GiftbagInfo> giftbags) {
    // Clears before adding, so the argument must be a different list from the one held here;
    // passing the same list would leave it empty.
    getGiftbags().clear();
    getGiftbags().addAll(giftbags);
    notifyDataSetChanged();
  }

  public List<GiftbagInfo> getGiftbags() {
    return giftbags;
  }

  static final class ViewHolder {
    ImageView iconView;
    TextView titleView;
    TextView descView;
    TextView codeView;
    Button operateButton;
  }

}
