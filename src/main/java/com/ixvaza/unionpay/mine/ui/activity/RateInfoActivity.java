/*
 * Shows the user's rate information as a two-level expandable list, built the same way as the
 * business info screen but with no request argument. initData creates a UserPresenter with a weak
 * reference to this view and asks it for the rate info. It then adds the presenter to the
 * lifecycle observers. When the data arrives, showResult builds parent nodes for each group and
 * leaf nodes for each label/value pair. It installs them in a TreeViewAdapter whose click callback
 * animates the parent row's arrow.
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

public class RateInfoActivity extends BaseActivity implements DetailedResultView {

    private RecyclerView recyclerView;
    UserPresenter presenter = null;
    TreeViewAdapter adapter = null;

    /**
     * Groups become parent nodes and their entries become leaves; null or empty data gives no
     * rows. Each group's entry list is read without a check.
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
            // Parents start expanded, so every rate entry is visible before any tap.
            parentTree.expand();
            nodes.add(parentTree);
        }
        return nodes;
    }

    @Override
    public void showResult(CommonDetailedResult result) {
        // The layout manager and adapter are created on every result, replacing anything shown
        // before.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TreeViewAdapter(
                buildTree(result),
                Arrays.asList(new TreeViewBinder[]{new NodeBinder(), new ItemNodeBinder()}));
        // Expanding and collapsing are left to the adapter; this callback only handles the arrow
        // animation.
        adapter.setOnTreeNodeListener(new TreeViewAdapter.OnTreeNodeListener() {
            @Override
            public boolean onClick(TreeNode node, RecyclerView.ViewHolder viewHolder) {
                // Leaves do nothing. A parent passes the inverse of its current isExpand flag as
                // the state the arrow should show.
                if (!node.isLeaf())
                    onToggle(!node.isExpand(), viewHolder);
                return false;
            }

            @Override
            public void onToggle(boolean expand, RecyclerView.ViewHolder viewHolder) {
                // Safe only for parent rows bound by NodeBinder, which is all onClick forwards
                // here.
                NodeBinder.ViewHolder imageViewHolder = (NodeBinder.ViewHolder) viewHolder;
                ImageView arrow = imageViewHolder.getArrow();
                // The relative half-turn flips the arrow each time: expanding from 0 gives 180,
                // and collapsing returns it to 0.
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
        setCenterTitleText(R.string.text_my_rate_info);
        setLeftButtonIcon(R.drawable.icon_nav_back);
        // Assigned here because showResult later uses it without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.id_activity_common_detailed_recycler_view);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData() {
        // Passing the view through a WeakReference stops the presenter from keeping the activity
        // in memory.
        presenter = new UserPresenter(this, new WeakReference<DetailedResultView>(this));
        presenter.getRateInfo();
        // The presenter is registered as an observer only after the rate request has been sent.
        getLifecycle().addObserver(presenter);
    }
}
