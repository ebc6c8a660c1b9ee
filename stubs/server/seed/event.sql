-- Seed of the replacement for the event app's backend (which can't be had): the device tables of
-- one event, created in the event's schema (EV<eventId>) before event_<eventId>.sql fills them.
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
