package app.model.data

/**
 * 反馈
 *
 */
class FeedbackModel
