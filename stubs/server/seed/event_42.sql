-- Seed of the replacement for the event app's backend (which can't be had): the device data of
-- event 42 (Spring Medical Congress 2030). Run in schema EV42 after event.sql. "{BASE}" in a text is replaced by the server's
-- base URL when the table is handed out. Dates are "/Date(ms)/" texts (UTC), EndTimeTicks seconds.


INSERT INTO GlobalConfig VALUES ('MCTrackFilters', '700002');

INSERT INTO Conference VALUES (42, 'Spring Medical Congress 2030', './static/logo.png', '/Date(1904979600000)/', '/Date(1905181200000)/', 'Congress Centre, Lisbon', 1, 1, '', '', '', NULL, NULL, '#FFFFFF', '');

INSERT INTO Attendee VALUES (501, 'Ada', 'Lovelace', 'Ada Lovelace', 'ada@example.org', 'Analytical Engines Ltd', 'Researcher', '+44 20 7946 0001', '12 Market Street, London', 'https://example.org/ada', './static/avatar.png', 0, 'R501', 0);
INSERT INTO Attendee VALUES (502, 'Ben', 'Okafor', 'Ben Okafor', 'ben@example.org', 'Cardio Devices Inc', 'Sales Manager', '+1 555 0102', '1 Harbour Road, Boston', 'https://example.org/ben', './static/avatar.png', 301, 'R502', 0);
INSERT INTO Attendee VALUES (503, 'Cleo', 'Martin', 'Cleo Martin', 'cleo@example.org', 'Neuro Labs', 'Product Lead', '+33 1 5555 0103', '4 Rue Haute, Lyon', NULL, './static/avatar.png', 302, 'R503', 0);
INSERT INTO Attendee VALUES (504, 'Dev', 'Patel', 'Dev Patel', 'dev@example.org', 'City Hospital', 'Cardiologist', '+91 22 5555 0104', '7 Hill Road, Mumbai', NULL, './static/avatar.png', 0, 'R504', 0);

INSERT INTO AttendeeSetting VALUES (501, 0, 0, 0, 'bd-501', 0);
INSERT INTO AttendeeSetting VALUES (502, 0, 0, 0, 'bd-502', 0);
INSERT INTO AttendeeSetting VALUES (503, 0, 0, 0, 'bd-503', 0);

INSERT INTO AttendeeTicket VALUES (1, 'R501', '13');
INSERT INTO AttendeeTicket VALUES (2, 'R503', '');
INSERT INTO AttendeeTicket VALUES (3, 'R504', '13');

INSERT INTO AttendeeMessage VALUES (1, 501, 'Poster slot confirmed', 'Your poster is in slot P12.', '/Date(1904889600000)/', 0, 0);
INSERT INTO AttendeeMessage VALUES (2, 501, 'Lunch', 'Lunch is served in Hall B.', '/Date(1904979600000)/', 0, 0);
INSERT INTO AttendeeMessage VALUES (3, 502, 'Booth set-up', 'Set-up opens at 7:00.', '/Date(1904889600000)/', 0, 0);

INSERT INTO Announcement VALUES (1, 'Keynote moved', 'The keynote starts at 9:30.', '/Date(1904889600000)/');
INSERT INTO Announcement VALUES (2, 'Wi-Fi', 'Network: congress, password: spring2030.', '/Date(1904889600000)/');

INSERT INTO PNInbox VALUES (1, 'Keynote moved', 'The keynote starts at 9:30.', 0);

INSERT INTO Track VALUES (11, 'Cardiology', 0);
INSERT INTO Track VALUES (12, 'Neurology and Pulmonology', 0);
INSERT INTO Track VALUES (13, 'Workshops', 1);

INSERT INTO Agenda VALUES (1001, 'Opening keynote: the heart of modern care', 'How cardiology changed in ten years.', 'Hall A', 11, '/Date(1904979600000)/', '/Date(1904983200000)/', 1904983200, 800002, 1, 'ABC', '{BASE}/page/meeting?session=1001', '{BASE}/static/keynote.mp4', '{BASE}/page/meeting?session=1001', 1, 1);
INSERT INTO Agenda VALUES (1002, 'Heart failure update', 'New guidelines and what they mean.', 'Room 1', 11, '/Date(1904985000000)/', '/Date(1904990400000)/', 1904990400, 800002, 1, NULL, NULL, NULL, NULL, 0, 1);
INSERT INTO Agenda VALUES (1003, 'Sleep and the brain', 'What happens at night.', 'Room 2', 12, '/Date(1904997600000)/', '/Date(1905001200000)/', 1905001200, 800002, 1, NULL, '{BASE}/page/meeting?session=1003', NULL, NULL, 0, 1);
INSERT INTO Agenda VALUES (1004, 'Clinical trials workshop', 'Hands-on trial design (ticket needed).', 'Room 1', 13, '/Date(1905066000000)/', '/Date(1905069600000)/', 1905069600, 0, 0, 'T13', NULL, NULL, NULL, 0, 1);
INSERT INTO Agenda VALUES (1005, 'Lung imaging in practice', 'Cases from the clinic.', 'Room 2', 12, '/Date(1905073200000)/', '/Date(1905076800000)/', 1905076800, 800002, 1, NULL, NULL, NULL, NULL, 0, 1);
INSERT INTO Agenda VALUES (1006, 'Digital health panel', 'Apps, wearables and data.', 'Hall A', 11, '/Date(1905085800000)/', '/Date(1905089400000)/', 1905089400, 0, 1, NULL, NULL, NULL, NULL, 0, 1);
INSERT INTO Agenda VALUES (1007, 'Closing session', 'Awards and farewell.', 'Hall A', 11, '/Date(1905154200000)/', '/Date(1905157800000)/', 1905157800, 0, 0, NULL, NULL, NULL, NULL, 0, 1);

INSERT INTO speaker VALUES (201, 'Dr. Grace Hopper', 'Chief of Cardiology', 'City Hospital', 'Works on heart failure.', './static/avatar.png', 1);
INSERT INTO speaker VALUES (202, 'Prof. Alan Turing', 'Professor', 'University of Manchester', 'Works on models of the heart.', './static/avatar.png', 1);
INSERT INTO speaker VALUES (203, 'Dr. Rosalind Franklin', 'Radiologist', 'King''s College', 'Works on lung imaging.', './static/avatar.png', 1);

INSERT INTO SessionSpeaker VALUES (1, 1001, 201);
INSERT INTO SessionSpeaker VALUES (2, 1001, 202);
INSERT INTO SessionSpeaker VALUES (3, 1003, 203);
INSERT INTO SessionSpeaker VALUES (4, 1005, 203);
INSERT INTO SessionSpeaker VALUES (5, 1002, 201);

INSERT INTO ConfPaper VALUES (401, 'Biomarkers in heart failure', 1002, 201, 1);
INSERT INTO ConfPaper VALUES (402, 'Imaging the sleeping brain', 1003, 203, 1);

INSERT INTO ConfexPaper VALUES (401, 'Biomarkers in heart failure', 1002, 800002, 1904990400);
INSERT INTO ConfexPaper VALUES (402, 'Imaging the sleeping brain', 1003, 800002, 1905001200);

INSERT INTO Exhibitor VALUES (301, 'Cardio Devices Inc', 'B17', 1, 0, 800003, 'Pacemakers and monitors.', 'https://example.org/cardio', 'booth@cardio.example.org', '+1 555 0301', '1 Harbour Road, Boston', './static/logo.png', 1);
INSERT INTO Exhibitor VALUES (302, 'Neuro Labs', 'C04', 1, 1, 800003, 'Sleep diagnostics.', 'https://example.org/neuro', 'booth@neuro.example.org', '+33 1 5555 0302', '4 Rue Haute, Lyon', './static/logo.png', 1);
INSERT INTO Exhibitor VALUES (303, 'Lung Health Foundation', 'D11', 1, 0, 800003, 'Patient education.', 'https://example.org/lung', 'info@lung.example.org', '+44 20 7946 0303', '9 Kings Road, London', './static/logo.png', 2);

INSERT INTO SessionHall VALUES (1, 'Hall A', './static/floorplan.svg');

INSERT INTO ExhibitHall VALUES (1, 'Hall B', './static/floorplan.svg');
INSERT INTO ExhibitHall VALUES (2, 'Hall C', './static/floorplan.svg');

INSERT INTO Document VALUES (1, 'Congress guide', '{BASE}/static/guide.pdf');
INSERT INTO Document VALUES (2, 'Floor plan', '{BASE}/static/floorplan.svg');
INSERT INTO Document VALUES (3, 'Keynote slides', '{BASE}/static/guide.pdf');

INSERT INTO ToteBag VALUES (1, 501, 1, 0, 0);
INSERT INTO ToteBag VALUES (2, 501, 3, 0, 0);

INSERT INTO Product VALUES (1, 'dog_photo_pack', 1, 'Dog photo pack', '2.99');

INSERT INTO License VALUES ('144', 0);
INSERT INTO License VALUES ('178', 0);
INSERT INTO License VALUES ('179', 0);

INSERT INTO HuntStop VALUES (1, 1, 'Registration desk', 'Stop 1 done: welcome to the hunt!', 0, NULL);
INSERT INTO HuntStop VALUES (2, 1, 'Poster hall', 'Stop 2 done: well found!', 1, 1);
INSERT INTO HuntStop VALUES (3, 1, 'Cafe', 'Stop 3 done: you finished the hunt!', 1, 2);

INSERT INTO Poll VALUES (800001, 'Congress survey', '{"Id":800001,"Name":"Congress survey","Type":1,"VoteType":1,"ResultType":2,"QnrId":900,"EndTime":"/Date(1909094340000)/","Questions":[{"Id":8101,"Text":"How did you hear about the congress?","Type":1,"SelectionType":1,"ObjectType":0,"InstanceId":0,"Order":0,"Options":[{"Id":1,"Text":"Colleague"},{"Id":2,"Text":"E-mail"},{"Id":3,"Text":"Social media"}]},{"Id":8102,"Text":"Which days will you attend?","Type":1,"SelectionType":2,"ObjectType":0,"InstanceId":0,"Order":0,"Options":[{"Id":1,"Text":"Tuesday"},{"Id":2,"Text":"Wednesday"},{"Id":3,"Text":"Thursday"}]},{"Id":8103,"Text":"Any comments?","Type":3,"SelectionType":1,"ObjectType":0,"InstanceId":0,"Order":0,"Options":[]}]}', 1);
INSERT INTO Poll VALUES (800002, 'Session feedback', '{"Id":800002,"Name":"Session feedback","Type":1,"VoteType":1,"ResultType":1,"QnrId":901,"EndTime":"/Date(1909094340000)/","Questions":[{"Id":8201,"Text":"How would you rate this session?","Type":1,"SelectionType":1,"ObjectType":0,"InstanceId":0,"Order":0,"Options":[{"Id":1,"Text":"Poor"},{"Id":2,"Text":"Fair"},{"Id":3,"Text":"Good"},{"Id":4,"Text":"Very good"},{"Id":5,"Text":"Excellent"}]},{"Id":8202,"Text":"How was #Presenter Name#?","Type":1,"SelectionType":1,"ObjectType":0,"InstanceId":0,"Order":0,"Options":[{"Id":1,"Text":"Poor"},{"Id":2,"Text":"Fair"},{"Id":3,"Text":"Good"},{"Id":4,"Text":"Very good"},{"Id":5,"Text":"Excellent"}]},{"Id":8203,"Text":"Comments","Type":3,"SelectionType":1,"ObjectType":0,"InstanceId":0,"Order":0,"Options":[]}]}', 1);
INSERT INTO Poll VALUES (800003, 'Exhibitor feedback', '{"Id":800003,"Name":"Exhibitor feedback","Type":1,"VoteType":1,"ResultType":1,"QnrId":902,"EndTime":"/Date(1909094340000)/","Questions":[{"Id":8301,"Text":"Was the booth visit useful?","Type":1,"SelectionType":1,"ObjectType":0,"InstanceId":0,"Order":0,"Options":[{"Id":1,"Text":"Yes"},{"Id":2,"Text":"No"}]}]}', 1);
INSERT INTO Poll VALUES (800004, 'Lead questionnaire', '{"Id":800004,"Name":"Lead questionnaire","Type":6,"VoteType":1,"ResultType":1,"QnrId":903,"EndTime":"/Date(1909094340000)/","Questions":[{"Id":8401,"Text":"Interest level","Type":1,"SelectionType":1,"ObjectType":0,"InstanceId":0,"Order":0,"Options":[{"Id":1,"Text":"Low"},{"Id":2,"Text":"Medium"},{"Id":3,"Text":"High"}]},{"Id":8402,"Text":"Follow-up notes","Type":3,"SelectionType":1,"ObjectType":0,"InstanceId":0,"Order":0,"Options":[]}]}', 6);

INSERT INTO Question VALUES (810001, '{"Id":810001,"Text":"Which topic should the panel discuss first?","Type":1,"SelectionType":1,"ObjectType":10046,"InstanceId":0,"Order":1,"Options":[{"Id":1,"Text":"AI in diagnostics"},{"Id":2,"Text":"Remote monitoring"},{"Id":3,"Text":"Data privacy"}]}');

INSERT INTO MySchedule VALUES (1, 501, 23003, 1001, NULL, NULL, 'Sit near the front.', NULL, 0, 0);

INSERT INTO SessionRatings VALUES (1, 1001, NULL, NULL, 502, 4, 42, 0);
INSERT INTO SessionRatings VALUES (2, 1001, NULL, NULL, 503, 3, 42, 0);

INSERT INTO ConfMenuItem VALUES (900110, 'SESSIONS', 1, 'Sessions', NULL, NULL, 1, 0, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'SESSIONSBYHOUR', 2, 'Sessions by hour', NULL, NULL, 1, 0, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'EXHIBITORS', 3, 'Exhibitors', NULL, NULL, 1, 0, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'SPEAKERS', 4, 'Speakers', NULL, NULL, 1, 0, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'MYSCHEDULE', 5, 'My Schedule', NULL, NULL, 1, NULL, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'SURVEY', 6, 'Congress survey', NULL, NULL, 1, 0, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'LIVE', 7, 'Live question', NULL, NULL, 1, 1, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'FLOORPLAN', 8, 'Floor plan', NULL, NULL, 1, 0, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'ACTIVITYFEED', 9, 'Activity feed', NULL, NULL, 1, 1, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'TRIVIA', 10, 'Trivia', NULL, NULL, 1, 1, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'WEB', 11, 'More pages', NULL, NULL, 1, 0, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'DOCUMENTS', 12, 'Documents', NULL, NULL, 1, 1, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'TODO', 13, 'My To-Do', NULL, NULL, 1, 1, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'MESSAGES', 14, 'Messages', NULL, NULL, 1, 1, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'LEADS', 15, 'Leads', NULL, NULL, 1, 1, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'ATTENDEES', 16, 'Attendees', NULL, NULL, 1, 1, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'HUNT', 17, 'Scavenger hunt', NULL, NULL, 1, 1, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'SHOP', 18, 'Shop', NULL, NULL, 1, 0, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'MYPROFILE', 19, 'My Profile', NULL, NULL, 1, 1, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'ABOUT', 20, 'About', NULL, NULL, 1, 0, NULL, NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'STAFF', 21, 'Staff area', NULL, NULL, 1, 0, 'SELECT 0', NULL, 42);
INSERT INTO ConfMenuItem VALUES (900110, 'EXHIBITORSTAFF', 22, 'Exhibitor staff', NULL, NULL, 1, 1, NULL, 'Vendor > 0', 42);

INSERT INTO ConfAction VALUES (13900001, 900012, 9000120, 'Add to My Schedule', 2, 1, NULL, 42);

INSERT INTO ConfProperty VALUES (2301002, 1, 2, 'Room', NULL, 1, NULL, NULL, 42);

INSERT INTO TourGuide VALUES (1, '<p>Swipe through the programme and tap a session for details.</p>', 900011, 1);

INSERT INTO Label VALUES (36, 13900001, '', 'Add to My Schedule');
INSERT INTO Label VALUES (0, 0, 'STRID_OBJ_TODO_NAME', 'To-Do List');
INSERT INTO Label VALUES (0, 0, 'STRID_OBJ_EXHIBITOR_NAME', 'Exhibitor');

INSERT INTO Ad VALUES (1, './static/ad1.png', 'https://example.org/cardio', 1);
INSERT INTO Ad VALUES (2, './static/ad2.png', 'https://example.org/neuro', 1);
