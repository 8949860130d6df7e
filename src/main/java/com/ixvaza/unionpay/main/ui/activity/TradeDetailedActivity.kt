/*
 * Shows one transaction's details as a two-level expandable list. initData builds the presenter
 * and requests the details using the intent's "type" and "serial" extras. The result comes back
 * through the DetailedResultView callback showResult. There, buildNodes turns each data container
 * into a parent node with one leaf per field. NodeExpandListener rotates a parent's arrow when
 * that parent is tapped.
 */
package com.ixvaza.unionpay.main.ui.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.common.adapter.ItemNodeBinder
import com.ixvaza.unionpay.common.adapter.NodeBinder
import com.ixvaza.unionpay.common.view.DetailedResultView
import com.ixvaza.unionpay.common.bean.CommonLableInfoTree
import com.ixvaza.unionpay.common.bean.CommonLableTree
import com.ixvaza.unionpay.common.bean.response.CommonDetailedResult
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.main.presenter.HomePresenter
import com.ixvaza.unionpay.uikit.widget.recyclertreeview.TreeNode
import com.ixvaza.unionpay.uikit.widget.recyclertreeview.TreeViewAdapter
import java.lang.ref.WeakReference
import java.util.Arrays

class TradeDetailedActivity : BaseActivity(), DetailedResultView {

    private var presenter: HomePresenter? = null
    private var adapter: TreeViewAdapter? = null

    override fun showResult(result: CommonDetailedResult) {
        // Each call sets a fresh layout manager and a new adapter, so a later result replaces the
        // whole tree and any expanded state.
        findViewById<RecyclerView>(R.id.id_activity_common_detailed_recycler_view)?.layoutManager = LinearLayoutManager(this)
        adapter = TreeViewAdapter(buildNodes(result), Arrays.asList(NodeBinder(), ItemNodeBinder()))
        adapter?.setOnTreeNodeListener(NodeExpandListener())//设置节点点击监听
        findViewById<RecyclerView>(R.id.id_activity_common_detailed_recycler_view)?.adapter = adapter
    }

    private fun buildNodes(result: CommonDetailedResult): MutableList<TreeNode<*>> {
        val nodes = mutableListOf<TreeNode<*>>()
        // The non-null assertion holds only when isEmpty2 returns true for a null list; in that
        // case an empty list is used and the loop adds nothing.
        val containers = if (ValidateUtils.isEmpty2(result.getDataList)) mutableListOf() else result.getDataList!!
        containers.forEach { container ->
            val node = TreeNode(CommonLableTree(container.name ?: ""))
            val children = if (ValidateUtils.isEmpty2(container.list)) mutableListOf() else container.list!!
            children.forEach { child ->
                val name = child.name ?: ""
                val value = child.value ?: ""
                // Example: a container with keys "signature" and "amount" yields one parent with
                // two leaves, and only the "signature" leaf gets the extra true flag.
                if (child.key == "signature") {
                    node.addChild(TreeNode(CommonLableInfoTree(name, value, true)))
                } else {
                    node.addChild(TreeNode(CommonLableInfoTree(name, value)))
                }
            }
            nodes.add(node)
        }
        return nodes
    }

    override fun getLayoutId(): Int = R.layout.activity_common_detailed

    override fun initViews() {
        setCenterTitleText(R.string.text_trade_record_detailed)
        setLeftButtonIcon(R.drawable.icon_nav_back)
    }

    override fun initListeners() {

    }

    override fun initData() {
        presenter = HomePresenter(this, WeakReference(this))
        // A missing "type" extra becomes 0. The presenter was assigned just above, so the !! below
        // cannot fail.
        presenter?.loadTransactionDetails(intent.getIntExtra("type", 0), intent.getStringExtra("serial"))
        lifecycle.addObserver(presenter!!)
    }

    class NodeExpandListener : TreeViewAdapter.OnTreeNodeListener {
        override fun onClick(node: TreeNode<*>, holder: RecyclerView.ViewHolder): Boolean {
            // Leaves have no arrow, so only parent nodes reach onToggle, which receives the
            // inverse of the node's current isExpand flag.
            if (!node.isLeaf) {
                onToggle(!node.isExpand, holder)
            }
            return false
        }

        override fun onToggle(isCollapse: Boolean, holder: RecyclerView.ViewHolder) {
            if (holder is NodeBinder.ViewHolder) {
                val arrowIv = (holder as NodeBinder.ViewHolder).getArrow()
                // rotationBy is relative, so alternating +180 and -180 returns the arrow to its
                // start after two taps. Holders of other types are left untouched.
                val rotateDegree = if (isCollapse) 180 else -180
                arrowIv.animate().rotationBy(rotateDegree.toFloat())
                        .start()
            }
        }
    }
}
