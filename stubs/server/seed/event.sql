-- Seed of the replacement for the event app's backend (which can't be had): the device tables of
-- one event, created in the event's schema (EV<eventId>) before event_<eventId>.sql fills them, and
-- the GlobalConfig rows all events share.
-- EZREADER_SYNC hands every one of them out (except those in PUBLIC.NoSync) with its columns,
-- SQLite types and primary key; table and column names are the ones the app's code and the local
-- filters (filters.json) use. cFwdSyncRequired / cFwdSyncReq mark rows changed on the device.

-- configuration
CREATE TABLE GlobalConfig (cGlobalConfigID VARCHAR PRIMARY KEY, cValue VARCHAR);
CREATE TABLE Label (cCategory BIGINT, cId BIGINT, cKey VARCHAR, cValue VARCHAR, PRIMARY KEY (cCategory, cId, cKey));
CREATE TABLE cFilter (Id BIGINT PRIMARY KEY, LocalSql VARCHAR, SectionSql VARCHAR, SectionWhereSql VARCHAR, AllowOffline BIGINT, GroupJson VARCHAR);
CREATE TABLE ConfMenuItem (MenuId BIGINT, MenuItemKey VARCHAR, ItemOrder BIGINT, Label VARCHAR, Icon VARCHAR, ItemData VARCHAR,
  Visible BIGINT, NeedsLogin BIGINT, ExpressionSql VARCHAR, TargetSqlite VARCHAR, ConferenceId BIGINT, PRIMARY KEY (MenuId, MenuItemKey));
CREATE TABLE ConfAction (Action BIGINT, Layout BIGINT, Composite BIGINT, Label VARCHAR, Location BIGINT, Order1 BIGINT, cIcon VARCHAR,
  Conference BIGINT, PRIMARY KEY (Action, Layout, Composite));
CREATE TABLE ConfProperty (PropertyID BIGINT PRIMARY KEY, Selected BIGINT, PropOrder BIGINT, Label VARCHAR, ListAlias VARCHAR,
  Visible BIGINT, cSection VARCHAR, cIcon VARCHAR, ConferenceID BIGINT);
CREATE TABLE TourGuide (cId BIGINT PRIMARY KEY, cContent VARCHAR, ClayoutId BIGINT, cIsVisible BIGINT);
CREATE TABLE TourGuideAudit (cId BIGINT PRIMARY KEY, cAttendeeId BIGINT, cLayoutId BIGINT, cFwdSyncRequired BIGINT);

-- events (the master's store lists the events of the app)
CREATE TABLE Event (Id BIGINT PRIMARY KEY, Name VARCHAR, AppName VARCHAR, HomeLayoutId BIGINT, LoginLayoutId BIGINT,
  LoginMode BIGINT, Active BIGINT, Sponsor BIGINT, Splash VARCHAR, Logo VARCHAR, StartDate VARCHAR, EndDate VARCHAR,
  EventOver BIGINT, AppDisabled BIGINT, TnCTitle VARCHAR, TnCMessage VARCHAR, SortOrder BIGINT);
CREATE TABLE Conference (Id BIGINT PRIMARY KEY, Name VARCHAR, Logo VARCHAR, StartDate VARCHAR, EndDate VARCHAR, Venue VARCHAR,
  cAttendeeSessionRating BIGINT, cEnableSpeakerRating BIGINT, cSplashGuid VARCHAR, cSplashFile VARCHAR, cSplashDocId VARCHAR,
  cSplashPortrait VARCHAR, cSplashLandscape VARCHAR, cSplashBg VARCHAR, cSplashEmbed VARCHAR);

-- people
CREATE TABLE Attendee (Id BIGINT PRIMARY KEY, FirstName VARCHAR, LastName VARCHAR, Alias VARCHAR, Email VARCHAR, Company VARCHAR,
  Title VARCHAR, Phone VARCHAR, Address VARCHAR, Website VARCHAR, Icon VARCHAR, Vendor BIGINT, RegistrationId VARCHAR,
  cFwdSyncRequired BIGINT);
CREATE TABLE AttendeeSetting (cAttendeeId BIGINT PRIMARY KEY, cCalendarSync BIGINT, cAutoSync BIGINT, cLeadsUser BIGINT,
  cBrainDateToken VARCHAR, cFwdSyncRequired BIGINT);
CREATE TABLE AttendeeTicket (cId BIGINT PRIMARY KEY, cRegistrationId VARCHAR, cTrackIds VARCHAR);
CREATE TABLE AttendeeMessage (cId BIGINT PRIMARY KEY, cAttendeeId BIGINT, cTitle VARCHAR, cMessage VARCHAR, cSent VARCHAR,
  cIsArchived BIGINT, cFwdSyncRequired BIGINT);
CREATE TABLE Announcement (cId BIGINT PRIMARY KEY, cTitle VARCHAR, cMessage VARCHAR, cSent VARCHAR);
CREATE TABLE PNInbox (cId BIGINT PRIMARY KEY, cTitle VARCHAR, cMessage VARCHAR, cIsRead BIGINT);

-- programme
CREATE TABLE Track (Id BIGINT PRIMARY KEY, Name VARCHAR, cRequiresTicket BIGINT);
CREATE TABLE Agenda (Id BIGINT PRIMARY KEY, Title VARCHAR, Description VARCHAR, Room VARCHAR, TrackId BIGINT, StartTime VARCHAR,
  EndTime VARCHAR, EndTimeTicks BIGINT, Poll BIGINT, cEnableRating BIGINT, cCheckinCode VARCHAR, cVirtualUrl VARCHAR,
  cRecordingUrl VARCHAR, cSessionUrl VARCHAR, cIsPublic BIGINT, HallId BIGINT);
CREATE TABLE speaker (Id BIGINT PRIMARY KEY, Name VARCHAR, Title VARCHAR, Company VARCHAR, Bio VARCHAR, Photo VARCHAR, EnableRating BIGINT);
CREATE TABLE SessionSpeaker (cId BIGINT PRIMARY KEY, SessionId BIGINT, SpeakerId BIGINT);
CREATE TABLE ConfPaper (Id BIGINT PRIMARY KEY, Title VARCHAR, SessionId BIGINT, SpeakerId BIGINT, EnableRating BIGINT);
CREATE TABLE ConfexPaper (cId BIGINT PRIMARY KEY, cTitle VARCHAR, cSessionId BIGINT, cPoll BIGINT, EndTimeTicks BIGINT);
CREATE TABLE Exhibitor (Id BIGINT PRIMARY KEY, Name VARCHAR, Booth VARCHAR, Type BIGINT, BatchMode BIGINT, cExhibitorFBPoll BIGINT,
  Description VARCHAR, Website VARCHAR, Email VARCHAR, Phone VARCHAR, Address VARCHAR, Logo VARCHAR, HallId BIGINT);
CREATE TABLE SessionHall (cId BIGINT PRIMARY KEY, cName VARCHAR, cMap VARCHAR);
CREATE TABLE ExhibitHall (cId BIGINT PRIMARY KEY, cName VARCHAR, cMap VARCHAR);
CREATE TABLE Document (Id BIGINT PRIMARY KEY, Title VARCHAR, Url VARCHAR);
CREATE TABLE Product (Id BIGINT PRIMARY KEY, ProductId VARCHAR, ProviderId BIGINT, Name VARCHAR, Price VARCHAR);
CREATE TABLE License (cFeature VARCHAR PRIMARY KEY, cCount BIGINT);
CREATE TABLE HuntStop (cId BIGINT PRIMARY KEY, cGameId BIGINT, cName VARCHAR, cMessage VARCHAR, cRequiresPrevious BIGINT, cPreviousStopId BIGINT);

-- polls
CREATE TABLE Poll (Id BIGINT PRIMARY KEY, Name VARCHAR, Json VARCHAR, Type BIGINT);
CREATE TABLE Question (cId BIGINT PRIMARY KEY, cJson VARCHAR);
CREATE TABLE QnResult (cid BIGINT PRIMARY KEY, cIdLocal VARCHAR, cQnr BIGINT, cQuestion BIGINT, cOption BIGINT, cOptionData VARCHAR,
  cRelObj BIGINT, cRelID VARCHAR, cResponse VARCHAR, cIsDeleted BIGINT, cObjectType BIGINT, cInstanceId BIGINT, cAttendeeId BIGINT,
  cFwdSyncRequired BIGINT);
CREATE TABLE LiveQnResult (cId BIGINT PRIMARY KEY, cIdLocal VARCHAR, cQuestion BIGINT, cOptionOrder BIGINT, cAttendeeId BIGINT,
  cFwdSyncRequired BIGINT);

-- the attendee's own data (written on the device, sent back by forward sync)
CREATE TABLE MySchedule (cId BIGINT PRIMARY KEY, cAttendeeId BIGINT, cObjectType BIGINT, cInstanceId BIGINT, cTitle VARCHAR,
  cDueDate VARCHAR, cNotes VARCHAR, cLocalId VARCHAR, cIsDeleted BIGINT, cFwdSyncRequired BIGINT);
CREATE TABLE Notes (cId BIGINT PRIMARY KEY, cAttendeeId BIGINT, cObjectType BIGINT, cInstanceId BIGINT, cTrackId VARCHAR,
  cSuggestedType VARCHAR, cNotes VARCHAR, cFwdSyncRequired BIGINT);
CREATE TABLE PresenterFav (cId BIGINT PRIMARY KEY, cAttendeeId BIGINT, cPresenterId BIGINT, cPaperId BIGINT, cSessionId BIGINT,
  cIsDeleted BIGINT, cNotes VARCHAR, cFwdSyncRequired BIGINT);
CREATE TABLE lead (cid VARCHAR PRIMARY KEY, cRecordId BIGINT, cNumericAttendeeId BIGINT, cAttendeeId BIGINT, cExhibitorId BIGINT,
  cRegistrationId VARCHAR, cName VARCHAR, cTitle VARCHAR, cCompany VARCHAR, cEmail VARCHAR, cPhone VARCHAR, cNotes VARCHAR,
  cSessionId VARCHAR, cTrackId VARCHAR, cHasTicket VARCHAR, cOrigin BIGINT, cOwnerId BIGINT, cQuestionnaireResponse VARCHAR,
  cFwdSyncRequired BIGINT);
CREATE TABLE AttendeeTracks (cId BIGINT PRIMARY KEY, AttendeeId BIGINT, TrackId VARCHAR, cFwdSyncReq BIGINT, IsDeleted BIGINT);
CREATE TABLE SessionRatings (cId BIGINT PRIMARY KEY, cSessionId BIGINT, cSpeakerId BIGINT, cPaperId BIGINT, cAttendeeId BIGINT,
  cRatings BIGINT, cConference BIGINT, cFwdSyncRequired BIGINT);
CREATE TABLE HuntFinalist (cId BIGINT PRIMARY KEY, cAttendeeId BIGINT, cStopId BIGINT, cAttendeeRecordId BIGINT, cScannedAt VARCHAR,
  cFwdSyncRequired BIGINT);
CREATE TABLE ToteBag (cId BIGINT PRIMARY KEY, cAttendeeId BIGINT, cDocumentId BIGINT, cIsDeleted BIGINT, cFwdSyncRequired BIGINT);
CREATE TABLE Audit (cId BIGINT PRIMARY KEY, cFid VARCHAR, cLabel VARCHAR, cInstanceId VARCHAR, cError VARCHAR, cInstanceType VARCHAR,
  cAttendeeId BIGINT, cCreated VARCHAR, cFwdSyncRequired BIGINT);
CREATE TABLE ItemCounter (AttendeeId BIGINT, Counter VARCHAR, Count BIGINT, PRIMARY KEY (AttendeeId, Counter));

-- server only (PUBLIC.NoSync): banner ads of EZREADER_GET_ADS
CREATE TABLE Ad (Id BIGINT PRIMARY KEY, Image VARCHAR, Url VARCHAR, Active BIGINT);

-- the configuration all events share (event_<eventId>.sql adds the rows that differ)
INSERT INTO GlobalConfig VALUES ('MCDefaultPageSize', '20');
INSERT INTO GlobalConfig VALUES ('MCUseDeviceTZ', '0');
INSERT INTO GlobalConfig VALUES ('MCNotifications', '[{"ID":"MSG","LS":"SELECT COUNT(*) FROM AttendeeMessage WHERE IFNULL(cIsArchived,0) = 0","DV":"255","C":"0"},{"ID":"ANN","LS":"SELECT 0","DV":"0","C":"0"}]');
INSERT INTO GlobalConfig VALUES ('Appfooter', '');
INSERT INTO GlobalConfig VALUES ('TrackURLProps', '');
INSERT INTO GlobalConfig VALUES ('MCDateFormat', 'MMM dd, yyyy');
INSERT INTO GlobalConfig VALUES ('MCTimeFormat', 'hh:mm a');
INSERT INTO GlobalConfig VALUES ('AdTimervalue', '30');
INSERT INTO GlobalConfig VALUES ('urlDelimiter', '&');
INSERT INTO GlobalConfig VALUES ('MCCleanUpScripts', 'DELETE FROM MySchedule@#DELETE FROM Notes@#DELETE FROM lead@#DELETE FROM AttendeeMessage@#DELETE FROM ToteBag');
INSERT INTO GlobalConfig VALUES ('MCAutoSync', '0');
INSERT INTO GlobalConfig VALUES ('ThemeColors', '{"THEME_COLOR1":"#1F4E79","THEME_COLOR2":"#E87722","THEME_GRAY":"#9E9E9E","THEME_BLACK":"#212121","APP_BG_COLOR":"#FFFFFF","TEXT_COLOR":"#212121","TEXT_BG":"#FFFFFF","GRID_BG":"#F5F5F5","GRID_TEXT":"#1F4E79","HMENUBG":"#1F4E79","HMENUBG_FOCUSED":"#E87722","LYTHDR_BGCOLOR":"#1F4E79","ACTIONBODYCOLOR":"#1F4E79","ACTION_BORDER_COLOR":"#1F4E79","ACTION_DESC_COLOR":"#757575","COMPOSITEHEADER_FONT_COLOR":"#FFFFFF","DASHBOARD_COMPOSITEHEADERBG":"#1F4E79","DASHBOARD_COMPOSITEHEADER_FONT_COLOR":"#FFFFFF","DASHBOARD_GRID_WITHBG_IMAGE_BG_COLOR":"#FFFFFF","FORM_VIEW_SECTION_HEADER_BG_COLOR":"#E0E0E0","FORM_VIEW_TITLE_BG_COLOR":"#1F4E79","LID_COMPOSITEHEADERBG":"#1F4E79","LIST_MENU_ICON_COLOR":"#1F4E79","LIST_MENU_LABEL_COLOR":"#212121","SCROLL_HDR_BG":"#FFFFFF","SCROLL_HDR_CENTER_BAR":"#E87722","SCROLL_HDR_OTHER_DATES":"#757575","SCROLL_HDR_OTHER_TXT":"#757575","SCROLL_HDR_SELECTED_DATE":"#1F4E79","SCROLL_HDR_TXT":"#212121","SIDE_MENU_BG_COLOR":"#FFFFFF","SIDE_MENU_ITEM_BG_COLOR":"#FFFFFF","SIDE_MENU_ITEM_TEXT_COLOR":"#212121","SIDE_MENU_SECTION_NAME_COLOR":"#1F4E79","SIDE_MENU_SEPARATOR_COLOR":"#E0E0E0","TABLE_DEFAULT_ACTION_ICON_TINT":"#1F4E79"}');
INSERT INTO GlobalConfig VALUES ('2112', '15');
INSERT INTO GlobalConfig VALUES ('2149', '{BASE}/static/guide.pdf');
INSERT INTO GlobalConfig VALUES ('2155', 'Sign in with the e-mail address you registered with.');
INSERT INTO GlobalConfig VALUES ('2215', '1');
INSERT INTO GlobalConfig VALUES ('2232', '');
INSERT INTO GlobalConfig VALUES ('2257', '');
INSERT INTO GlobalConfig VALUES ('2258', '');
INSERT INTO GlobalConfig VALUES ('2292', '30');
INSERT INTO GlobalConfig VALUES ('2321', '0');
INSERT INTO GlobalConfig VALUES ('2330', '');
INSERT INTO GlobalConfig VALUES ('2347', 'https://127.0.0.1:9443/oauth/authorize');
INSERT INTO GlobalConfig VALUES ('2348', 'https://127.0.0.1:9443/oauth/token');
INSERT INTO GlobalConfig VALUES ('2349', 'https://127.0.0.1:9443/oauth/profile');
INSERT INTO GlobalConfig VALUES ('2350', 'event-app');
INSERT INTO GlobalConfig VALUES ('2351', 'event-app-secret');
INSERT INTO GlobalConfig VALUES ('2360', '1');
INSERT INTO GlobalConfig VALUES ('2367', '0');
INSERT INTO GlobalConfig VALUES ('2368', '');
INSERT INTO GlobalConfig VALUES ('2369', '');
INSERT INTO GlobalConfig VALUES ('2398', '{BASE}/static/trivia.html');
INSERT INTO GlobalConfig VALUES ('2402', '0');
INSERT INTO GlobalConfig VALUES ('2408', '0');
INSERT INTO GlobalConfig VALUES ('2519', '{BASE}/static/activityfeed.html');
INSERT INTO GlobalConfig VALUES ('2715', '{BASE}/page/findmatch/');
INSERT INTO GlobalConfig VALUES ('2764', '0');
INSERT INTO GlobalConfig VALUES ('2786', '{BASE}/page/cecredits/');
INSERT INTO GlobalConfig VALUES ('2814', '1');
INSERT INTO GlobalConfig VALUES ('2862', '1');
INSERT INTO GlobalConfig VALUES ('2876', 'https://127.0.0.1:9443/oauth/logout');
INSERT INTO GlobalConfig VALUES ('2883', '');
INSERT INTO GlobalConfig VALUES ('2887', '{BASE}/page/leaderboard');
INSERT INTO GlobalConfig VALUES ('2912', '{BASE}/page/hunt-leaderboard');
INSERT INTO GlobalConfig VALUES ('2931', '{BASE}/page/wayfinding');
INSERT INTO GlobalConfig VALUES ('2937', '1');
INSERT INTO GlobalConfig VALUES ('2955', '');
INSERT INTO GlobalConfig VALUES ('2956', '0');
INSERT INTO GlobalConfig VALUES ('2965', '{BASE}/page/braindate?token=');
INSERT INTO GlobalConfig VALUES ('DashboardCustomBackgroundColor', '#F5F5F5');
INSERT INTO GlobalConfig VALUES ('DashboardMenuItemTileBGColor', '#FFFFFF');
INSERT INTO GlobalConfig VALUES ('DashboardMenuIconFillColor', '#1F4E79');
INSERT INTO GlobalConfig VALUES ('DashboardMenuItemTextColor', '#212121');
INSERT INTO GlobalConfig VALUES ('SponsorOnTop', '0');
