/*
 * Hosts the gift-bag list. onCreate hands the scene tag from the arguments to the bound presenter,
 * and onViewCreated wires row clicks and starts the presenter, which later calls showGiftbags. The
 * first showGiftbags builds the adapter around the given list, and later calls copy into it. Row
 * taps open the detail screen through the host listener. The operate button of an opened gift bag
 * copies its card code instead.
 */
package com.lanrenia.sdk.giftbag;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanrenia.android.app.ChildFragment;
import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.data.model.GiftbagInfo;
import com.lanrenia.sdk.util2.ClipboardUtils;
import com.lanrenia.sdk.toast.ToastUtils;
import com.lanrenia.sdk.common.StringUtils;

import java.util.List;

/**
 * 礼包列表Fragment
 */
public class GiftbagListFragment extends ChildFragment implements GiftbagListContract.View2 {

  private static final String ARG_SCENETAG = "ARG_SCENETAG";

  private GiftbagListPresenter presenter;

  private ListView listView;
  private GiftbagAdapter adapter;

  @Override
  public void setPresenter(GiftbagListPresenter presenter) {
    bindPresenter(presenter);
  }

  /**
   * sceneTag chooses the presenter's filter: 2 keeps only opened gift bags, and any other value
   * keeps all of them.
   */
  public static GiftbagListFragment newInstance(int sceneTag) {
    GiftbagListFragment f = new GiftbagListFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_SCENETAG, sceneTag);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // A missing key reads as 0, which the presenter treats as keep all; the presenter must
      // already be bound, since it is dereferenced here.
      presenter.sceneTag = Preconditions.checkNotNull(getArguments().getInt(ARG_SCENETAG));
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.acehand_fragment_giftbag;
  }

  @Override
  protected void init() {
    listView = (ListView) findViewById(R.id.acehand_lv_container);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setActivityTitle(R.string.acehand_title_giftbag);
    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GiftbagInfo giftbag = adapter.getGiftbag(position);
        openGiftbagDetail(giftbag);
      }
    });
    presenter.start();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View createOptionsMenu() {

    View view = LayoutInflater.from(mContext).inflate(R.layout.acehand_menu_close, null);
    view.findViewById(R.id.acehand_ib_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The close button ends the host activity with a cancelled result.
        finishActivity(Activity.RESULT_CANCELED);
      }
    });
    return view;
  }

  @Override
  public void onTitleChanged(CharSequence title, int color) {

  }

  @Override
  public boolean onBackPressed() {
    // Back finishes the host activity.
    finishActivity();
    return true;
  }

  @Override
  public boolean isActive() {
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
    if (StringUtils.isNotEmpty(message)) {
      showTipToast(message);
    }
  }

  @Override
  public void showGiftbags(List<GiftbagInfo> giftbags) {
    if (adapter == null) {
      // The adapter keeps this list object, and later updateGiftbags calls clear and refill it;
      // the presenter builds a fresh list for every response, so the two are never the same list.
      adapter = new GiftbagAdapter(mContext, giftbags, listView);
      // Attached before setAdapter, so the first rows bound already carry the listener.
      adapter.setOperateClickListener(itemClickListener);
      listView.setAdapter(adapter);
    } else {
      adapter.updateGiftbags(giftbags);
    }
  }

  private View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int viewId = v.getId();
      if (viewId == R.id.acehand_btn_operate) {
        // bindView stored the row's GiftbagInfo in the button tag.
        GiftbagInfo giftbag = (GiftbagInfo) v.getTag();
        // For an opened gift bag the button copies its card code to the clipboard and confirms
        // with a toast; otherwise it opens the detail screen.
        if (giftbag.isOpened()) {
          ClipboardUtils.copyText(mContext, giftbag.getCardCode());
          ToastUtils.showStringRes(mContext, R.string.acehand_copy_to_clipboard);
        } else {
          openGiftbagDetail(giftbag);
        }
      }
    }
  };

  public void openGiftbagDetail(GiftbagInfo giftbag) {
    // Sends the host the fragment tag, a "1" code, and the id and type id, the same two values
    // GiftbagDetailFragment.newInstance takes.
    mListener.onMessage("GiftFragment", "1", giftbag.getId(), giftbag.getTypeId());
  }

  public void bindPresenter(GiftbagListPresenter presenter) {
    this.presenter = Preconditions.checkNotNull(presenter);
  }

}
