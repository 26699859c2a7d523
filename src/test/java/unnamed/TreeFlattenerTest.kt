/*
 * Checks that flatten lists a tree's nodes in pre-order, each as a node without children.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test

class TreeFlattenerTest {

    @Test
    fun flattensPreOrderDroppingChildren() {
        val tree = listOf(TreeNode("A", listOf(TreeNode("B", listOf(TreeNode("C"))))), TreeNode("D"))
        assertEquals(listOf("A", "B", "C", "D").map { TreeNode(it) }, tree.flatten())
    }
}
