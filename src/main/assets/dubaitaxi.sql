CREATE TABLE services (_id INTEGER PRIMARY KEY, name TEXT NOT NULL, details TEXT NOT NULL);
INSERT INTO services (name, details) VALUES ('Dubai Taxi', 'Metered taxis across Dubai, day and night');
INSERT INTO services (name, details) VALUES ('Airport Taxi', 'Taxis waiting at the arrivals of Dubai International Airport');
INSERT INTO services (name, details) VALUES ('Ladies and Family Taxi', 'Taxis driven by women, for women and families');
INSERT INTO services (name, details) VALUES ('Special Needs Taxi', 'Taxis fitted for wheelchair users');
INSERT INTO services (name, details) VALUES ('Limousine', 'Chauffeured cars for business and events');
INSERT INTO services (name, details) VALUES ('Mashaweer', 'A car and driver booked by the hour');
INSERT INTO services (name, details) VALUES ('In Safe Hands', 'Trusted drivers for children and the elderly');
