// Stand-in for the message model of Firebase In-App Messaging (see FirebaseInAppMessaging.kt): the
// campaign, title, body and action a listener reads.
package com.google.firebase.inappmessaging.model

class CampaignMetadata(val campaignId: String, val campaignName: String)

class Text(val text: String?)

class Action(val actionUrl: String?)

abstract class InAppMessage(val campaignMetadata: CampaignMetadata?)

class ModalMessage(campaignMetadata: CampaignMetadata?, val title: Text, val body: Text?) : InAppMessage(campaignMetadata)

class CardMessage(campaignMetadata: CampaignMetadata?, val title: Text, val body: Text?) : InAppMessage(campaignMetadata)

class BannerMessage(campaignMetadata: CampaignMetadata?, val title: Text, val body: Text?) : InAppMessage(campaignMetadata)
