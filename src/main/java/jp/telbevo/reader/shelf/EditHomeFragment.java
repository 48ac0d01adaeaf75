/*
 * Loads the home-screen category list from a use case obtained through Koin and builds two lists
 * of copies from it. One list is edited through the adapter and the other is kept as an untouched
 * snapshot. The adapter is attached to the ListView in onCreateView. On back, the two lists are
 * compared and the activity callback is told under "is_refresh" whether anything changed.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.display.PermissionChecker;
import app.display.PermissionResult;
import jp.telbevo.reader.R;
import jp.telbevo.reader.domain.usecase.GetHomeCustomizeUseCase;
import jp.telbevo.reader.model.EditHomeItem;

public class EditHomeFragment extends BSFragment {

    private EditHomeAdapter mAdapter;
    protected List<EditHomeItem> mList;
    /**
     * Holds separate copies, so toggles made through the adapter never reach it; it is the
     * baseline for the comparison in onBackPressed.
     */
    private List<EditHomeItem> mListBeforeChange;
    OnEventsFromFragmentListener mCallback;

    public EditHomeFragment(int index, BSFragmentActivity activity) {
        super(index, activity);

        HomeAdapterConfig homeAdapterConfig = HomeAdapterConfig.getInstance(mActivity);

        GetHomeCustomizeUseCase getHomeCustomizeUseCase;
        // Resolved from the Koin container at construction time rather than injected through the
        // constructor.
        getHomeCustomizeUseCase = (GetHomeCustomizeUseCase) org.koin.java.KoinJavaComponent.get(GetHomeCustomizeUseCase.class);
        List<EditHomeItem> editHomeItemList =
                getHomeCustomizeUseCase.invoke(homeAdapterConfig.isAccountValidate(), homeAdapterConfig);

        mList = new ArrayList();
        mListBeforeChange = new ArrayList();
        // Null items and items with a null key are dropped from both lists, which keeps the key
        // non-null for the adapter's key comparisons.
        for (EditHomeItem editHomeItem : editHomeItemList) {
            if (editHomeItem != null && editHomeItem.getCategoryKey() != null) {
                // Each list gets its own new EditHomeItem, so changing an entry in mList cannot
                // alter the matching entry in mListBeforeChange.
                mList.add(new EditHomeItem(editHomeItem.getCategoryName(), editHomeItem.getCategoryKey(), editHomeItem.isVisible()));
                mListBeforeChange.add(new EditHomeItem(editHomeItem.getCategoryName(), editHomeItem.getCategoryKey(), editHomeItem.isVisible()));
            }
        }

        // The adapter receives mList itself, so checkbox edits land in the list that onBackPressed
        // compares.
        mAdapter = new EditHomeAdapter(mActivity, R.layout.list_edit_home_item, mList);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public boolean onPrepareSynchronization(int action) {
        return false;
    }

    @Override
    public void onActive(int action) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onRefreshData() {
    }

    @Override
    public void onMoveCancel() {
    }


    @Override
    public boolean isPager() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Left null if the host context does not implement the listener interface.
            mCallback = (OnEventsFromFragmentListener) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionResult permissionType = PermissionResult.ALL_WITH_PERMISSION;
        PermissionChecker.check(mActivity, PermissionChecker.getRequiredPermissions());
    }

    @Override
    public boolean onBackPressed() {
        // List.equals compares position by position with EditHomeItem.equals, so any entry that no
        // longer matches its snapshot makes isChange true.
        boolean isChange = !mList.equals(mListBeforeChange);

        Bundle ret = new Bundle();
        ret.putBoolean("is_refresh", isChange);
        mCallback.onBackToFragment(OnEventsFromFragmentListener.ONEVENTS_FROM.EDIT_HOME, ret);
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater containerInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.fragment_edit_home, null);
        ListView listView = (ListView) view.findViewById(R.id.category_item_list);
        listView.setAdapter(mAdapter);
        return view;
    }
}
