/*
 * Converts a flat adapter position into a section index plus an index inside that section by
 * walking the sections in order and subtracting each one's row count.
 */
package app.sections

data class SectionedPosition(val sectionIndex: Int, val itemIndex: Int) {

  companion object {

    val INVALID = SectionedPosition(-1, -1)

    fun positionOf(position: Int, sections: List<Section>): SectionedPosition {
      when {
        // The value -1, RecyclerView's no-position marker, maps to INVALID instead of throwing.
        position == -1 -> return INVALID
        position < 0 -> throw IndexOutOfBoundsException("Position should be zero or positive integer")

        else -> {
          var currentSectionIndex = 0
          var itemPosition = position
          for (section in sections) {
            when {
              itemPosition < section.itemCount -> {
                return SectionedPosition(currentSectionIndex, itemPosition)
              }

              else -> {
                // With counts 3 and 2, position 4 passes section 0 (4 - 3 = 1) and lands at (1,
                // 1); zero-count sections are skipped this way.
                itemPosition -= section.itemCount
                currentSectionIndex++
              }
            }
          }
          throw IndexOutOfBoundsException("Position index is too large for all sections")
        }
      }
    }
  }
}
