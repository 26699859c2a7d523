package unnamed

/**
 * Pre-order, so A(B(C)), D gives A, B, C, D; recursion depth follows tree depth.
 */
fun List<TreeNode>.flatten(): List<TreeNode> {
    val list = ArrayList<TreeNode>()
    for (item in this) {
        // Each node is added without its children; its children follow it, flattened
        list.add(item.copy(children = emptyList()))
        list.addAll(item.children.flatten())
    }
    return list
}
