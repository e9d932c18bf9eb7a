package fusion

import app.api.SubPathRequest

/**
 * The GET of the AI profile channel state: its reply's data is a ChannelStateBean (read by
 * AiProfileManager.checkChannelDisabled).
 */
class StyleRequest : SubPathRequest("/profile-fusion/channel-state")
