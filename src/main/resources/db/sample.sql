-- A small demo data set for starting the program by hand; apply after schema.sql.
-- The user "demo" (password "demo") is Admin in Tartu Pauluse and may read Viljandi Jaani.

insert into address (id, street, house, postcode, city, county, country, phone) values
	(1, 'Riia', '27', '51010', 'Tartu', 'Tartu maakond', 'Eesti', '7420 000'),
	(2, 'Jakobsoni', '2', '71020', 'Viljandi', 'Viljandi maakond', 'Eesti', null),
	(3, 'Vanemuise', '12', '51003', 'Tartu', 'Tartu maakond', 'Eesti', null),
	(4, 'vanemuise', '12 ', '51003', 'Tartu', 'Tartu maakond', 'Eesti', null),
	(5, 'Kalda tee', '8', '51009', 'Tartu', 'Tartu maakond', 'Eesti', null);
select setval('address_id_seq', 5);

insert into congregation (id, name, address_id) values
	(1, 'Tartu Pauluse', 1),
	(2, 'Viljandi Jaani', 2);
select setval('congregation_id_seq', 2);

insert into person (id, congregation_id, first_name, last_name, birth_date, death_date, sex, code) values
	(1, 1, 'Jaan', 'Tamm', '1950-03-04', null, 0, '35003040000'),
	(2, 1, 'Mari', 'Tamm', '1952-07-15', null, 1, '45207150000'),
	(3, 1, 'Peeter', 'Tamm', '1980-11-02', null, 0, '38011020000'),
	(4, 1, 'Liis', 'Tamm', '1983-05-20', null, 1, '48305200000'),
	(5, 1, 'Anu', 'Kask', '1925-01-10', '2020-02-02', 1, null),
	(6, 2, 'Toomas', 'Saar', '1970-09-09', null, 0, '37009090000');
select setval('person_id_seq', 6);

insert into person_address (person_id, address_id, valid_from, valid_to) values
	(1, 3, '1990-01-01', null),
	(2, 3, '1990-01-01', null),
	(3, 5, '2005-06-01', null),
	(4, 4, null, null),
	(6, 2, null, null);

-- Jaan and Mari are spouses and the parents of Peeter and Liis.
insert into relationship (person1_id, person2_id, type_id, valid_from) values
	(1, 2, 2, '1975-06-21'),
	(1, 3, 1, null), (2, 3, 1, null),
	(1, 4, 1, null), (2, 4, 1, null);

insert into baptism (congregation_id, person_id, first_name, last_name, birth_date, event_date, doc_nr, congregation_name) values
	(1, 3, 'Peeter', 'Tamm', '1980-11-02', '1981-01-11', '1981/001', 'Tartu Pauluse'),
	(1, 4, 'Liis', 'Tamm', '1983-05-20', '1983-08-14', '1983/004', 'Tartu Pauluse');
insert into confirmation (congregation_id, person_id, first_name, last_name, birth_date, event_date, doc_nr, congregation_name) values
	(1, 1, 'Jaan', 'Tamm', '1950-03-04', '1966-05-29', '1966/012', 'Tartu Pauluse'),
	(1, 3, 'Peeter', 'Tamm', '1980-11-02', '1996-05-26', '1996/003', 'Tartu Pauluse');
insert into wedding (congregation_id, groom_id, groom_first_name, groom_last_name, groom_birthdate, groom_code,
		bride_id, bride_first_name, bride_last_name, bride_birthdate, bride_code, marriage_is_registered, event_date, doc_nr, congregation_name) values
	(1, 1, 'Jaan', 'Tamm', '1950-03-04', '35003040000', 2, 'Mari', 'Kask', '1952-07-15', '45207150000', true, '1975-06-21', '1975/007', 'Tartu Pauluse');
insert into funeral (congregation_id, person_id, first_name, last_name, birth_date, death_date, death_place, burial_permission, event_date, doc_nr, congregation_name) values
	(1, 5, 'Anu', 'Kask', '1925-01-10', '2020-02-02', 'Tartu', true, '2020-02-08', '2020/002', 'Tartu Pauluse');
insert into donation (congregation_id, person_id, donation_date, amount, doc_nr) values
	(1, 1, current_date, 50.00, 'A-0001');

insert into group_type (name) values ('Choir'), ('Bible study'), ('Youth');
insert into congregation_group (congregation_id, group_type_id, name) values (1, 1, 'Church choir');

-- Password "demo" (PBKDF2WithHmacSHA256, 10000 iterations, 256 bits, base64).
insert into app_user (id, login, salt, password_hash, person_id) values
	(1, 'demo', 'k8Xq2mPz7RtL4wNc', 'cdyUZHhD6/kFoqjPJKurpMFT51WNjuTktk3vdpussUI=', 1);
select setval('app_user_id_seq', 1);
insert into user_right (user_id, congregation_id, level) values (1, 1, 3), (1, 2, 0);
