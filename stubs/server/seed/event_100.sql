-- Seed of the replacement for the event app's backend (which can't be had): the device data of
-- event 100 (the master event: the app's event list and the master home). Run in schema EV100 after event.sql. "{BASE}" in a text is replaced by the server's
-- base URL when the table is handed out. Dates are "/Date(ms)/" texts (UTC), EndTimeTicks seconds.


INSERT INTO GlobalConfig VALUES ('MCTrackFilters', '700003');
INSERT INTO GlobalConfig VALUES ('UseOAuthLogin', '0');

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
