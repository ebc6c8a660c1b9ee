-- Seed of the replacement for the event app's backend (which can't be had): the device data of
-- event 100 (the master event: the app's event list and the master home). Run in schema EV100 after event.sql. "{BASE}" in a text is replaced by the server's
-- base URL when the table is handed out. Dates are "/Date(ms)/" texts (UTC), EndTimeTicks seconds.


INSERT INTO GlobalConfig VALUES ('MCDefaultPageSize', '20');
INSERT INTO GlobalConfig VALUES ('MCUseDeviceTZ', '0');
INSERT INTO GlobalConfig VALUES ('MCTrackFilters', '700003');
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
INSERT INTO GlobalConfig VALUES ('UseOAuthLogin', '0');
INSERT INTO GlobalConfig VALUES ('DashboardCustomBackgroundColor', '#F5F5F5');
INSERT INTO GlobalConfig VALUES ('DashboardMenuItemTileBGColor', '#FFFFFF');
INSERT INTO GlobalConfig VALUES ('DashboardMenuIconFillColor', '#1F4E79');
INSERT INTO GlobalConfig VALUES ('DashboardMenuItemTextColor', '#212121');
INSERT INTO GlobalConfig VALUES ('SponsorOnTop', '0');

INSERT INTO Event VALUES (100, 'Event App', 'Event App', 900001, 900003, 0, 1, 0, NULL, './static/logo.png', '/Date(1904889600000)/', '/Date(1909094340000)/', 0, 0, '', '', 0);
INSERT INTO Event VALUES (42, 'Spring Medical Congress 2030', 'Spring Congress', 900010, 12002953, 1, 1, 1, NULL, './static/logo.png', '/Date(1904979600000)/', '/Date(1905181200000)/', 0, 0, '', '', 1);

INSERT INTO Conference VALUES (100, 'Event App', './static/logo.png', '/Date(1904889600000)/', '/Date(1909094340000)/', '', 0, 0, NULL, NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO Conference VALUES (42, 'Spring Medical Congress 2030', './static/logo.png', '/Date(1904979600000)/', '/Date(1905181200000)/', 'Congress Centre, Lisbon', 1, 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL);

INSERT INTO Attendee VALUES (501, 'Ada', 'Lovelace', 'Ada Lovelace', 'ada@example.org', 'Analytical Engines Ltd', 'Researcher', '+44 20 7946 0001', '12 Market Street, London', 'https://example.org/ada', './static/avatar.png', 0, 'R501', 0);
INSERT INTO Attendee VALUES (502, 'Ben', 'Okafor', 'Ben Okafor', 'ben@example.org', 'Cardio Devices Inc', 'Sales Manager', '+1 555 0102', '1 Harbour Road, Boston', 'https://example.org/ben', './static/avatar.png', 301, 'R502', 0);
INSERT INTO Attendee VALUES (503, 'Cleo', 'Martin', 'Cleo Martin', 'cleo@example.org', 'Neuro Labs', 'Product Lead', '+33 1 5555 0103', '4 Rue Haute, Lyon', NULL, './static/avatar.png', 302, 'R503', 0);
INSERT INTO Attendee VALUES (504, 'Dev', 'Patel', 'Dev Patel', 'dev@example.org', 'City Hospital', 'Cardiologist', '+91 22 5555 0104', '7 Hill Road, Mumbai', NULL, './static/avatar.png', 0, 'R504', 0);

INSERT INTO AttendeeSetting VALUES (501, 0, 0, 0, 'bd-501', 0);
INSERT INTO AttendeeSetting VALUES (502, 0, 0, 0, 'bd-502', 0);
INSERT INTO AttendeeSetting VALUES (503, 0, 0, 0, 'bd-503', 0);

INSERT INTO ConfMenuItem VALUES (900101, 'EVENTS', 1, 'Events', './static/icon.png', NULL, 1, 0, NULL, NULL, 100);
INSERT INTO ConfMenuItem VALUES (900101, 'SIGNIN', 2, 'Sign In', './static/icon.png', NULL, 1, 0, NULL, NULL, 100);
INSERT INTO ConfMenuItem VALUES (900101, 'ABOUT', 3, 'About', './static/icon.png', NULL, 1, 0, NULL, NULL, 100);
INSERT INTO ConfMenuItem VALUES (900101, 'NOTIFICATIONS', 4, 'Notifications', './static/icon.png', NULL, 1, 0, NULL, NULL, 100);
INSERT INTO ConfMenuItem VALUES (900101, 'ZENDESKCHAT', 5, 'Support', './static/icon.png', NULL, 1, 0, NULL, NULL, 100);
INSERT INTO ConfMenuItem VALUES (900101, 'TWITTER', 6, 'Follow us', './static/icon.png', NULL, 1, 0, NULL, NULL, 100);

INSERT INTO PNInbox VALUES (1, 'Welcome to the Event App', 'Pick your event to get started.', 0);

INSERT INTO TourGuide VALUES (1, '<p>Tap an event to see its programme.</p>', 900002, 1);

INSERT INTO Label VALUES (36, 12000600, '', 'Enter event');
INSERT INTO Label VALUES (0, 0, 'STRID_OBJ_TODO_NAME', 'To-Do List');
INSERT INTO Label VALUES (0, 0, 'STRID_OBJ_EXHIBITOR_NAME', 'Exhibitor');
