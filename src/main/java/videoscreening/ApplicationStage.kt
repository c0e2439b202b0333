package videoscreening

/**
 * Where the video answer of an application stands, when the employer asked for one.
 */
enum class ApplicationStage {
    /**
     * Listed from no answer to a sent one; reordering changes each constant's ordinal.
     */
    NotStarted,
    Started,
    VideoReady,
    Submitted,
}
