/*
 * Builds a new Segment from an id and its predecessor, passing 0 as the third argument.
 */
package app.sync

object SegmentFactory : Function2<Long, Segment?, Segment> {
    override operator fun invoke(id: Long, prev: Segment?): Segment {
        return Segment(id, prev, 0)
    }
}
