-- Seed of the replacement for the event app's backend (which can't be had): the server's own
-- tables (schema PUBLIC). Never handed to the device. Run by H2 at start-up.

CREATE TABLE Setting (Name VARCHAR PRIMARY KEY, SettingValue VARCHAR);
INSERT INTO Setting VALUES ('MasterEventId', '100');

-- Sign-in data; the device's Attendee table never carries it.
CREATE TABLE Credential (AttendeeId BIGINT PRIMARY KEY, Email VARCHAR NOT NULL UNIQUE, Password VARCHAR NOT NULL);
INSERT INTO Credential VALUES (501, 'ada@example.org', 'ada-secret');
INSERT INTO Credential VALUES (502, 'ben@example.org', 'ben-secret');
INSERT INTO Credential VALUES (503, 'cleo@example.org', 'cleo-secret');

CREATE TABLE Session (Token VARCHAR PRIMARY KEY, AttendeeId BIGINT, EventId BIGINT, DeviceId VARCHAR, Created VARCHAR);

-- Server filters (EZREADER_RUN_FILTER), loaded from filters.json.
CREATE TABLE Filter (Id BIGINT PRIMARY KEY, Sql VARCHAR, Props VARCHAR, NeedsUser INT DEFAULT 0);

-- DAOADTLayout documents (EventId 0 = any event), loaded from layouts/*.json.
CREATE TABLE Layout (Id BIGINT PRIMARY KEY, EventId BIGINT, Json VARCHAR);

-- Event device tables that are not handed out by EZREADER_SYNC.
CREATE TABLE NoSync (TableName VARCHAR PRIMARY KEY);
INSERT INTO NoSync VALUES ('Ad');

-- Tables whose rows belong to an attendee. Personal = 1: the sync sends only the user's rows and
-- forward-synced rows get the user as owner. Personal = 0: forward sync accepts only the user's row.
CREATE TABLE SyncRule (TableName VARCHAR PRIMARY KEY, OwnerColumn VARCHAR, Personal INT);
INSERT INTO SyncRule VALUES ('Attendee', 'Id', 0);
INSERT INTO SyncRule VALUES ('AttendeeSetting', 'cAttendeeId', 1);
INSERT INTO SyncRule VALUES ('MySchedule', 'cAttendeeId', 1);
INSERT INTO SyncRule VALUES ('Notes', 'cAttendeeId', 1);
INSERT INTO SyncRule VALUES ('PresenterFav', 'cAttendeeId', 1);
INSERT INTO SyncRule VALUES ('lead', 'cOwnerId', 1);
INSERT INTO SyncRule VALUES ('QnResult', 'cAttendeeId', 1);
INSERT INTO SyncRule VALUES ('LiveQnResult', 'cAttendeeId', 1);
INSERT INTO SyncRule VALUES ('AttendeeTracks', 'AttendeeId', 1);
INSERT INTO SyncRule VALUES ('AttendeeMessage', 'cAttendeeId', 1);
INSERT INTO SyncRule VALUES ('SessionRatings', 'cAttendeeId', 0);
INSERT INTO SyncRule VALUES ('HuntFinalist', 'cAttendeeId', 1);
INSERT INTO SyncRule VALUES ('ToteBag', 'cAttendeeId', 1);
INSERT INTO SyncRule VALUES ('Audit', 'cAttendeeId', 1);
INSERT INTO SyncRule VALUES ('ItemCounter', 'AttendeeId', 1);
INSERT INTO SyncRule VALUES ('TourGuideAudit', 'cAttendeeId', 1);

-- Which profile property is stored in which Attendee column (CU_SAVE_PROFILE).
CREATE TABLE PropertyMap (PropId BIGINT, TableName VARCHAR, ColumnName VARCHAR, PRIMARY KEY (PropId, TableName));
INSERT INTO PropertyMap VALUES (2300002, 'Attendee', 'FirstName'), (2300003, 'Attendee', 'LastName'),
  (2300305, 'Attendee', 'Email'), (2300004, 'Attendee', 'Company'), (2300005, 'Attendee', 'Title'),
  (2300008, 'Attendee', 'Phone'), (2300009, 'Attendee', 'Address'), (2300010, 'Attendee', 'Website');

CREATE TABLE DataVersion (EventId BIGINT PRIMARY KEY, Version BIGINT, Hash VARCHAR);

CREATE TABLE Outbox (Id BIGINT AUTO_INCREMENT PRIMARY KEY, MailTo VARCHAR, Subject VARCHAR, Body VARCHAR);

CREATE TABLE PnRegistration (Id BIGINT PRIMARY KEY, DeviceId VARCHAR, EventId BIGINT, Token VARCHAR, AttendeeId BIGINT, Status INT);

-- Push notifications sent, for the badge counts of filter 12001826.
CREATE TABLE NotifyCode (Code VARCHAR PRIMARY KEY, Name VARCHAR);
INSERT INTO NotifyCode VALUES ('MSG', 'Messages'), ('ANN', 'Announcements');
CREATE TABLE Notification (Id BIGINT PRIMARY KEY, EventId BIGINT, AttendeeId BIGINT, Code VARCHAR, Title VARCHAR, IsRead INT);
INSERT INTO Notification VALUES (1, 42, 501, 'MSG', 'Your poster slot is confirmed', 0);
INSERT INTO Notification VALUES (2, 42, 501, 'MSG', 'Lunch is served in Hall B', 0);
INSERT INTO Notification VALUES (3, 42, 501, 'ANN', 'Keynote moved to 9:30', 1);
INSERT INTO Notification VALUES (4, 42, 502, 'ANN', 'Welcome', 0);

-- Purchases: only orders for a known product are verified.
CREATE TABLE Product (ProductId VARCHAR PRIMARY KEY, ProviderId INT, Name VARCHAR, IntervalMinutes INT);
INSERT INTO Product VALUES ('dog_photo_pack', 1, 'Dog photo pack', 60);
CREATE TABLE Purchase (Id BIGINT AUTO_INCREMENT PRIMARY KEY, AttendeeId BIGINT, DeviceId VARCHAR, ProviderId INT,
  ProductId VARCHAR, OrderData VARCHAR, OrderId VARCHAR, OrderTime VARCHAR, NotificationId VARCHAR, Verified INT, Created VARCHAR);
-- Subscription state per device (filter 12001332); an unknown device is status 0.
CREATE TABLE Subscription (DeviceId VARCHAR PRIMARY KEY, Status INT, IntervalMinutes INT);

-- Security levels of attendees (CU_GET_MOBJECTS_ID for object type 12000116).
CREATE TABLE AttendeeSecurity (AttendeeId BIGINT, SecurityLevelId BIGINT, PRIMARY KEY (AttendeeId, SecurityLevelId));
INSERT INTO AttendeeSecurity VALUES (501, 7);

CREATE TABLE CheckIn (Id BIGINT AUTO_INCREMENT PRIMARY KEY, EventId BIGINT, SessionId BIGINT, AttendeeId BIGINT, Created VARCHAR);
CREATE TABLE AppointmentScan (Id BIGINT AUTO_INCREMENT PRIMARY KEY, EventId BIGINT, AttendeeId BIGINT, Data VARCHAR, Created VARCHAR);
CREATE TABLE ActivityPost (Id BIGINT PRIMARY KEY, EventId BIGINT, AttendeeId BIGINT, PostText VARCHAR, FileName VARCHAR,
  Ext VARCHAR, Image BLOB, Created VARCHAR);

-- One-time codes of the stand-in identity step (GET <base>/sso/code), for CU_GET_SINGLESIGNON_APS_2.
CREATE TABLE SsoCode (Code VARCHAR PRIMARY KEY, ClientId VARCHAR, RedirectUri VARCHAR, Challenge VARCHAR, Email VARCHAR, Used INT);
