/*
 * Shows a merchant's business details as a two-level expandable list. initData reads the merchant
 * number from the "merNo" extra and creates a UserPresenter that holds this view only weakly. It
 * then asks the presenter for the business info and registers the presenter as a lifecycle
 * observer. The result arrives in showResult, which turns each container into a parent node with
 * label/value leaves and installs a TreeViewAdapter. The adapter's click callback rotates the
 * parent row's arrow so it tracks the expanded state.
 */
package com.ixvaza.unionpay.mine.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.common.adapter.ItemNodeBinder;
import com.ixvaza.unionpay.common.adapter.NodeBinder;
import com.ixvaza.unionpay.common.view.DetailedResultView;
import com.ixvaza.unionpay.common.bean.CommonLableInfoTree;
import com.ixvaza.unionpay.common.bean.CommonLableTree;
import com.ixvaza.unionpay.common.bean.Container;
import com.ixvaza.unionpay.common.bean.ListChild;
import com.ixvaza.unionpay.common.bean.response.CommonDetailedResult;
import com.ixvaza.unionpay.component.common.base.BaseActivity;
import com.ixvaza.unionpay.component.util.ListUtils;
import com.ixvaza.unionpay.mine.presenter.UserPresenter;
import com.ixvaza.unionpay.uikit.widget.recyclertreeview.TreeNode;
import com.ixvaza.unionpay.uikit.widget.recyclertreeview.TreeViewAdapter;
import com.ixvaza.unionpay.uikit.widget.recyclertreeview.TreeViewBinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BusinessInfoActivity extends BaseActivity implements DetailedResultView {

    private String merchantNo;
    private RecyclerView recyclerView;
    UserPresenter presenter = null;
    TreeViewAdapter adapter = null;

    /**
     * A null or empty data list gives an empty tree and so an empty screen. Each container's own
     * child list is iterated without a check, and every parent is added expanded.
     */
    private List<TreeNode> buildTree(CommonDetailedResult result) {
        List<TreeNode> nodes = new ArrayList<>();
        List<Container> containers = ListUtils.isEmpty(result.getGetDataList()) ?
                new ArrayList<Container>() : result.getGetDataList();

        for (Container container : containers) {
            TreeNode parentTree = new TreeNode<>(new CommonLableTree(container.getName()));
            List<ListChild> children = container.getList();
            for (ListChild child : children) {
                parentTree.addChild(new TreeNode<>(new CommonLableInfoTree(child.getName(), child.getValue())));
            }
            // Expanding before the nodes reach the adapter makes all leaves visible on first
            // display.
            parentTree.expand();
            nodes.add(parentTree);
        }
        return nodes;
    }

    @Override
    public void showResult(CommonDetailedResult result) {
        // Each call sets a fresh layout manager and replaces the adapter, so a repeated result
        // rebuilds the whole list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TreeViewAdapter(
                buildTree(result),
                Arrays.asList(new TreeViewBinder[]{new NodeBinder(), new ItemNodeBinder()}));
        // The listener only animates the arrow; no expand or collapse state is changed here.
        adapter.setOnTreeNodeListener(new TreeViewAdapter.OnTreeNodeListener() {
            @Override
            public boolean onClick(TreeNode node, RecyclerView.ViewHolder viewHolder) {
                // Leaf rows are ignored. For a parent, the opposite of its current isExpand value
                // is passed as the state to animate toward.
                if (!node.isLeaf())
                    onToggle(!node.isExpand(), viewHolder);
                return false;
            }

            @Override
            public void onToggle(boolean expand, RecyclerView.ViewHolder viewHolder) {
                // This cast assumes a NodeBinder holder, which holds for calls from onClick
                // because only non-leaf nodes get here.
                NodeBinder.ViewHolder imageViewHolder = (NodeBinder.ViewHolder) viewHolder;
                ImageView arrow = imageViewHolder.getArrow();
                // rotationBy is relative, so +180 on expanding and -180 on collapsing move the
                // arrow between two fixed orientations. For example 0 becomes 180, then back to 0.
                int rotateDegree = expand ? 180 : -180;
                arrow.animate().rotationBy(rotateDegree).start();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_detailed;
    }

    @Override
    public void initViews() {
        setCenterTitleText(R.string.text_business_info);
        setLeftButtonIcon(R.drawable.icon_nav_back);
        // Must run before showResult, which uses this field without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.id_activity_common_detailed_recycler_view);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData() {
        merchantNo = getIntent().getStringExtra("merNo");
        // The weak reference means the presenter does not keep this activity alive after it is
        // destroyed.
        presenter = new UserPresenter(this, new WeakReference<DetailedResultView>(this));
        // The request is sent before the presenter is added as an observer below.
        presenter.getBusinessInfo(merchantNo);
        getLifecycle().addObserver(presenter);
    }
}
