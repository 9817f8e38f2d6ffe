/*
 * A store tile that inflates its own layout and then shows one of five content categories. setType
 * stores an integer code and calls applyType right away. applyType picks a title string, a
 * background and a logo drawable for that code and puts them into the inflated background, logo
 * and title views. setNewIconVisibility shows or hides a separate tag view in the same tree. Both
 * methods read rootView and look up their child views by id on every call.
 */
package com.torletro.powerdirector.rooms.unit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.iap.TextFitUtil;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class IapFolderUnit extends IapAbsUnit {
  /**
   * Field initializers run after the super constructor returns, so the layout is inflated and
   * attached to this view once per instance, before any constructor body here.
   */
  public View rootView = RelativeLayout.inflate(getContext(), R.layout.layout_iap_folder, this);
  public int type;

  public IapFolderUnit(Context context) {
    super(context);
  }

  public IapFolderUnit(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Any code outside 1 to 5 matches no case and leaves all three values null, so the views are
   * cleared rather than left as they were. For example, type 5 loads the color-filter string,
   * image and button drawable.
   */
  public final void applyType() {
    if (rootView == null)
      return;

    String title = null;
    Drawable background = null;
    Drawable logoImage = null;
    switch (type) {
      case 1:
        title = App.getStringRes(R.string.store_library_video_effect);
        background = rootView.getResources().getDrawable(R.drawable.images_video_effects);
        logoImage = rootView.getResources().getDrawable(R.drawable.btn_effect);
        break;

      case 5:
        title = App.getStringRes(R.string.store_library_color_filter);
        background = rootView.getResources().getDrawable(R.drawable.images_color_filter);
        logoImage = rootView.getResources().getDrawable(R.drawable.btn_color_filter);
        break;

      case 3:
        title = App.getStringRes(R.string.store_library_title_animations);
        background = rootView.getResources().getDrawable(R.drawable.images_title_animations);
        logoImage = rootView.getResources().getDrawable(R.drawable.btn_title);
        break;

      case 4:
        title = App.getStringRes(R.string.store_library_transition);
        background = rootView.getResources().getDrawable(R.drawable.images_transitions);
        logoImage = rootView.getResources().getDrawable(R.drawable.btn_transition);
        break;

      case 2:
        title = App.getStringRes(R.string.store_library_stickers);
        background = rootView.getResources().getDrawable(R.drawable.images_stickers);
        logoImage = rootView.getResources().getDrawable(R.drawable.btn_stickers);
        break;
    }
    // A missing child view is skipped silently, so the same method works with a layout variant
    // that lacks one of these ids.
    View bg = rootView.findViewById(R.id.background);
    if (bg != null)
      bg.setBackground(background);

    ImageView ivLogo = (ImageView) rootView.findViewById(R.id.logo);
    if (ivLogo != null)
      ivLogo.setImageDrawable(logoImage);

    TextView tvTitle = (TextView) rootView.findViewById(R.id.title);
    // The text is set before TextFitUtil.fitTextToLines is called with a limit of 1, so the
    // fitting works on the new title rather than the old one.
    if (tvTitle != null) {
      tvTitle.setText(title);
      TextFitUtil.fitTextToLines(tvTitle, 1);
    }
  }

  public void setNewIconVisibility(int visibility) {
    if (rootView == null)
      return;

    // Callers pass one of View's visibility constants, such as VISIBLE, INVISIBLE or GONE, which
    // go straight to the tag view.
    View newIcon = rootView.findViewById(R.id.new_tag);
    if (newIcon != null)
      newIcon.setVisibility(visibility);
  }

  /**
   * The field must be assigned before applyType runs, because applyType reads type rather than
   * taking a parameter.
   */
  public void setType(int type) {
    this.type = type;
    applyType();
  }
}
