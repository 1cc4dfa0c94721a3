/*
 * Shows the user's recipe and recipe-blog drafts in a list and lets them open or delete each one.
 * onCreate builds the image options, wires the list and adapter, and registers one content
 * observer on two provider URIs. Both onResume and that observer reload through
 * getDataCenterRecipe().getDrafts, whose listener fills the adapter or shows the error panel.
 * Tapping a row opens a screen chosen by the draft's type and status. The adapter's delete
 * callback opens a confirmation activity, and its result sends the removal call; deletePosition
 * carries the chosen row between those two steps.
 */
package com.selrimex.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.adapter.DraftsListAdapter;
import com.selrimex.data.ApiResultListener;
import com.selrimex.net.BaseResponse;
import com.selrimex.provider.TableRecipe;
import com.selrimex.provider.TableRecipeBlog;
import com.selrimex.recipe.DraftView;
import com.selrimex.utils.ShowInfoDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

public class DraftsActivity extends BaseActivity implements DraftsListAdapter.OnDraftsDeleteClickListener {

    /**
     * Edit mode flag, flipped only by editRecipeDrafts and copied to the adapter and the right
     * button's label each time.
     */
    private boolean editStatus = false;
    private TextView mTextError;
    private RelativeLayout rlayoutError;
    private DraftsListAdapter mAdapter;
    private ListView mListView;
    private DisplayImageOptions options;
    private Button btnRight;
    /**
     * Request code for the confirmation dialog; onActivityResult acts only on results carrying
     * this code.
     */
    public static final int REQUEST_CONFRIM_DELETE = 1;
    /**
     * Adapter index of the row awaiting delete confirmation; -1 means none has been chosen yet.
     */
    private int deletePosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts);
        // The same default drawable covers loading, empty URI and failure, and images are cached
        // in memory and on disc; this must be built before initView because the adapter receives
        // it.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.bg_recipe_left_corner_default)
                .showImageForEmptyUri(R.drawable.bg_recipe_left_corner_default)
                .showImageOnFail(R.drawable.bg_recipe_left_corner_default)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        initView();
        // A single observer covers both tables with descendant notification on, so a change under
        // either URI or its sub-URIs triggers the same reload.
        getContentResolver().registerContentObserver(TableRecipe.CONTENT_URI, true, mDraftRecipeObserver);
        getContentResolver().registerContentObserver(TableRecipeBlog.CONTENT_URI, true, mDraftRecipeObserver);

    }

    protected void onResume() {
        super.onResume();
        // Reloads on every resume so edits made in the screens launched from this list appear on
        // return.
        getData();
        // Analytics session start, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    private void getData() {
        getDataCenterRecipe().getDrafts(getDraftsListener);
    }

    private void initView() {

        TextView mTextTitle = (TextView) findViewById(R.id.titlebar_title);
        ImageView btnLeft = (ImageView) findViewById(R.id.titlebar_btnleft);
        btnRight = (Button) findViewById(R.id.titlebar_btnright);
        // The right title-bar button starts hidden; its label is switched between edit and finish
        // by editRecipeDrafts.
        btnRight.setVisibility(View.INVISIBLE);

        rlayoutError = (RelativeLayout) findViewById(R.id.rlayout_list_error);
        mTextError = (TextView) findViewById(R.id.tv_list_error);

        mListView = (ListView) findViewById(R.id.list_recipe_drafts);

        mAdapter = new DraftsListAdapter(this, imageLoader, options,animateFirstListener);
        mAdapter.setOnDeleteClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setHeaderDividersEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickItem(position);
            }
        });

        mTextTitle.setText(R.string.text_drafts_title);
        btnLeft.setOnClickListener(goBackClickListener);
    }

    private void onClickItem(int position) {
        // ListView positions count header views, so the header count is subtracted to get the
        // adapter index. For example, with one header and 3 drafts, position 4 maps to index 3,
        // which is not below 3, so the tap is ignored.
        if(position - mListView.getHeaderViewsCount() < mAdapter.getCount()){
            DraftView draftView = (DraftView)mAdapter.getItem(position - mListView.getHeaderViewsCount());
            // Type 0 is a recipe: status 0 opens the publish screen, and any other status opens
            // the summary screen flagged as a draft. Type 1 opens the blog editor.
            switch (draftView.getType()){
                case 0:
                    //判断状态
                    if (draftView.getStatus() == 0) {
                        //跳转到菜谱发布界面
                        Intent intent = new Intent(DraftsActivity.this, RecipePublishActivity.class);
                        intent.putExtra("recipeId", draftView.getRefId());
                        startActivity(intent);
                    }else {
                        //菜谱页 菜谱id
                        Intent intent = new Intent(DraftsActivity.this, RecipeShowSummaryModelActivity.class);
                        intent.putExtra("createId", getCurrentUserId());
                        intent.putExtra("recipeId", draftView.getRefId());
                        intent.putExtra("recipeName", draftView.getName());
                        intent.putExtra("isDrafts", true);
                        startActivity(intent);
                    }
                    break;
                case 1:
                    Intent intent = new Intent(DraftsActivity.this, RecipeBlogCreateActivity.class);
                    intent.putExtra("blogId",draftView.getRefId());
                    startActivity(intent);
                    break;
            }
            // The slide transition runs for every accepted tap, including a type that matched
            // neither case.
            slideFromRight();
        }
    }

    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAdapter.getCount() != 0) {
                editRecipeDrafts();
            }else{
                ShowInfoDialog.getInstance(DraftsActivity.this).showInfo(R.string.text_no_edit_drafts);
            }
        }
    };

    private ApiResultListener<DraftView.DraftResponse> getDraftsListener = new ApiResultListener<DraftView.DraftResponse>() {
        @Override
        public void onResult(DraftView.DraftResponse t, boolean isFinished) {
            // Success needs a non-null response, retCode 0 and a non-null draft list. A successful
            // but empty list shows the no-data text instead of an empty list.
            if(t != null && t.getRetCode() == 0 && t.getDraft() != null){
                mAdapter.setData(t.getDraft());
                if (mAdapter.getCount() == 0) {
                    showErrorText(R.string.text_recipe_list_no_data);
                } else {
                    rlayoutError.setVisibility(View.GONE);
                }
                // 列表解析错误或者网络错误统一显示
            }else{
                // On failure, the error text appears only when nothing is listed, so rows from an
                // earlier load stay visible.
                if (mAdapter.getCount() == 0) {
                    showErrorText(R.string.text_get_recipes_error);
                }
            }
        }
    };

    /**
     * Toggles edit mode and keeps the flag, the button label and the adapter in step.
     */
    private void editRecipeDrafts() {
        if (editStatus) {
            editStatus = false;
            btnRight.setText(R.string.text_drafts_edit);
            mAdapter.setEditStatus(editStatus);
        }else{
            editStatus = true;
            btnRight.setText(R.string.text_drafts_finish);
            mAdapter.setEditStatus(editStatus);
        }
    }

    private void showErrorText(int stringId) {
        rlayoutError.setVisibility(View.VISIBLE);
        mTextError.setText(stringId);
    }

    @Override
    public void onDraftsDelete(int position) {
        deletePosition = position;
        // The position comes from the adapter, so it is used directly without a header offset.
        // Type 0 picks the recipe confirmation text, and any other type picks the blog text.
        int type = ((DraftView)mAdapter.getItem(deletePosition)).getType();
        int contentId = type==0? R.string.text_confirm_delete_recipe:R.string.recipe_delete_confirm;
        Intent intent = new Intent(DraftsActivity.this, WarnDialogActivity.class);
        intent.putExtra("warnContent", getResources().getString(contentId));
        intent.putExtra("okText", getResources().getString(R.string.text_dialog_ok));
        intent.putExtra("cancelText", getResources().getString(R.string.text_dialog_cancel));
        startActivityForResult(intent, REQUEST_CONFRIM_DELETE);
    }

    private ApiResultListener<BaseResponse> deleteDraftsListener = new ApiResultListener<BaseResponse>() {
        @Override
        public void onResult(BaseResponse t, boolean isFinished) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from the dialog proceeds; any other code, or a missing
        // deletePosition, does nothing.
        if (requestCode == REQUEST_CONFRIM_DELETE && resultCode == 1) {
            if(deletePosition != -1){
                String recipeId = ((DraftView)mAdapter.getItem(deletePosition)).getRefId();
                int type = ((DraftView)mAdapter.getItem(deletePosition)).getType();
                // The draft's type chooses between the recipe removal call and the blog removal
                // call, and both pass the draft's ref id.
                if(type == 0){
                    getDataCenterRecipe().removeRecipeFromDraft(recipeId, deleteDraftsListener);
                }else{
                    getDataCenterRecipe().removeBlogFromDraft(recipeId,deleteDraftsListener);
                }
            }
        }
    }

    /**
     * The observer is built with this handler, so onChange runs on the thread whose looper the
     * handler took when the activity's fields were set up.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message m) {
        }
    };
    private ContentObserver mDraftRecipeObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            // Changes this observer reports as its own are skipped; every other change reloads the
            // drafts.
            if(!selfChange){
                getData();
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate, so the observer stays active while the activity
        // is paused.
        getContentResolver().unregisterContentObserver(mDraftRecipeObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
