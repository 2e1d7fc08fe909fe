/*
 * Shows one gift bag's details and offers a receive button. The presenter must be bound through
 * setPresenter before onCreate, which copies the gift-bag id and type id from the arguments into
 * the presenter's public fields. onViewCreated then wires the button and calls presenter.start,
 * whose callback fills the views through showGiftbag. isActive lets late callbacks skip work once
 * the fragment is detached.
 */
package com.lanrenia.sdk.giftbag;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.android.app.ChildFragment;
import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.data.model.GiftbagInfo;

/**
 * 礼包详情Fragment
 */
public class GiftbagDetailFragment extends ChildFragment implements GiftbagDetailContract.View2 {

  private static final String ARG_GIFTBAGID = "ARG_GIFTBAGID";
  private static final String ARG_GIFTBAG_TYPEID = "ARG_GIFTBAG_TYPEID";

  private GiftbagDetailPresenter presenter;

  private ImageView iconView;
  private TextView nameView;
  private TextView contentView;
  private TextView cardCodeView;

  private Button operateButton;

  @Override
  public void setPresenter(GiftbagDetailPresenter presenter) {
    bindPresenter(presenter);
  }

  /**
   * Both ids go into the arguments Bundle so they survive fragment re-creation; either may be null
   * and is passed on as is.
   */
  public static GiftbagDetailFragment newInstance(String giftbagId, String typeId) {
    GiftbagDetailFragment f = new GiftbagDetailFragment();
    Bundle args = new Bundle();
    args.putString(ARG_GIFTBAGID, giftbagId);
    args.putString(ARG_GIFTBAG_TYPEID, typeId);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // Dereferences the presenter, so it must already be bound; the presenter's constructor does
      // this by calling setPresenter.
      presenter.giftbagId = getArguments().getString(ARG_GIFTBAGID);
      presenter.typeId = getArguments().getString(ARG_GIFTBAG_TYPEID);
    }
  }


  @Override
  protected int getLayoutId() {
    return R.layout.acehand_fragment_gift;
  }

  @Override
  protected void init() {
    iconView = (ImageView) findViewById(R.id.acehand_img_icon);
    nameView = (TextView) findViewById(R.id.acehand_tv_name);
    contentView = (TextView) findViewById(R.id.acehand_tv_content);
    cardCodeView = (TextView) findViewById(R.id.acehand_tv_cardid);
    operateButton = (Button) findViewById(R.id.acehand_btn_operate);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setActivityTitle(R.string.acehand_title_giftbag_detail);
    // The detail screen shows no icon; only the name, content and card code are filled.
    iconView.setVisibility(View.GONE);
    operateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reads the ids from the presenter at click time, so it uses the values onCreate stored
        // there.
        presenter.receiveGiftbag(true, true, presenter.giftbagId, presenter.typeId);
      }
    });

    presenter.start();
  }


  @Override
  public boolean isActive() {
    // Becomes false once the fragment is detached, and the presenter checks it before touching any
    // view.
    return isAdded();
  }

  @Override
  public void setLoading(boolean active) {
    if (active) {
      showLoading(getString(R.string.acehand_please_waiting));
    } else {
      removeLoading();
    }
  }

  @Override
  public void showToast(String message) {
    // Only non-empty messages reach the toast, so an error callback without text shows nothing.
    if (StringUtils.isNotEmpty(message)) {
      showTipToast(message);
    }
  }

  @Override
  public void showGiftbag(GiftbagInfo giftbag) {
    // Shows the app name here, while list rows show the gift-bag name.
    nameView.setText(giftbag.getAppname());
    contentView.setText(giftbag.getContent());
    cardCodeView.setText(giftbag.getCardCode());
  }

  @Override
  public void onTitleChanged(CharSequence title, int color) {
  }

  public void bindPresenter(GiftbagDetailPresenter presenter) {
    // Throws a NullPointerException at once for a null presenter instead of failing later in
    // onCreate.
    this.presenter = Preconditions.checkNotNull(presenter);
  }

  @Override
  public View createOptionsMenu() {
    return null;
  }

  @Override
  public boolean onBackPressed() {
    return false;
  }
}
