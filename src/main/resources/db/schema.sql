-- The congregation register's whole schema, applied with psql to an empty database.

create table address (
	id serial primary key,
	street varchar(200),
	house varchar(50),
	postcode varchar(20),
	city varchar(100),
	county varchar(100),
	country varchar(100),
	phone varchar(50),
	comment text
);

create table congregation (
	id serial primary key,
	name varchar(200) not null,
	address_id int references address(id)
);

-- sex: 0 = male, 1 = female
create table person (
	id serial primary key,
	congregation_id int not null references congregation(id),
	first_name varchar(100),
	last_name varchar(100),
	birth_date date,
	death_date date,
	sex int,
	code varchar(20),
	deleted boolean not null default false,
	fully_qualified boolean not null default false,
	modified timestamp not null default now()
);

-- password_hash: PBKDF2WithHmacSHA256 of the password with the salt, base64
create table app_user (
	id serial primary key,
	login varchar(50) not null unique,
	salt varchar(64) not null,
	password_hash varchar(64) not null,
	person_id int references person(id),
	superuser boolean not null default false
);

-- level: 0 = Read, 1 = Write, 2 = Delete, 3 = Admin
create table user_right (
	user_id int not null references app_user(id),
	congregation_id int not null references congregation(id),
	level int not null,
	primary key (user_id, congregation_id)
);

create table person_address (
	id serial primary key,
	person_id int not null references person(id),
	address_id int not null references address(id),
	valid_from date,
	valid_to date
);

create table relationship_type (
	id int primary key,
	name varchar(100) not null
);

-- type 1: person1 is a parent of person2
insert into relationship_type (id, name) values
	(1, 'Parent'), (2, 'Spouse'), (3, 'Sibling'), (4, 'Grandparent'), (5, 'Godparent'), (6, 'Other relative');

create table relationship (
	id serial primary key,
	person1_id int not null references person(id),
	person2_id int not null references person(id),
	type_id int not null references relationship_type(id),
	comment text,
	valid_from date,
	valid_to date
);

-- Church-book records. person ids may be empty until the record is linked to a person; the names and
-- dates are as written in the book. state: 1 = complete, 2 = started from a person card.
create table baptism (
	id serial primary key,
	congregation_id int not null references congregation(id),
	person_id int references person(id),
	first_name varchar(100),
	last_name varchar(100),
	birth_date date,
	event_date date,
	doc_nr varchar(30),
	congregation_name varchar(200),
	state int not null default 1,
	is_god_father boolean not null default false,
	modified timestamp not null default now()
);

create table confirmation (
	id serial primary key,
	congregation_id int not null references congregation(id),
	person_id int references person(id),
	first_name varchar(100),
	last_name varchar(100),
	birth_date date,
	event_date date,
	doc_nr varchar(30),
	congregation_name varchar(200),
	state int not null default 1,
	modified timestamp not null default now()
);

create table wedding (
	id serial primary key,
	congregation_id int not null references congregation(id),
	groom_id int references person(id),
	groom_first_name varchar(100),
	groom_last_name varchar(100),
	groom_birthdate date,
	groom_code varchar(20),
	bride_id int references person(id),
	bride_first_name varchar(100),
	bride_last_name varchar(100),
	bride_birthdate date,
	bride_code varchar(20),
	marriage_is_registered boolean not null default false,
	marriage_convention_verified boolean not null default false,
	event_date date,
	doc_nr varchar(30),
	congregation_name varchar(200),
	state int not null default 1,
	modified timestamp not null default now()
);

create table funeral (
	id serial primary key,
	congregation_id int not null references congregation(id),
	person_id int references person(id),
	first_name varchar(100),
	last_name varchar(100),
	birth_date date,
	death_date date,
	death_place varchar(200),
	death_cert_no varchar(50),
	burial_permission boolean not null default false,
	is_reburial boolean not null default false,
	event_date date,
	doc_nr varchar(30),
	congregation_name varchar(200),
	state int not null default 1,
	modified timestamp not null default now()
);

create table donation (
	id serial primary key,
	congregation_id int not null references congregation(id),
	person_id int references person(id),
	donation_date date,
	amount numeric(12, 2),
	doc_nr varchar(30),
	modified timestamp not null default now()
);

create table group_type (
	id serial primary key,
	name varchar(100) not null
);

create table congregation_group (
	id serial primary key,
	congregation_id int not null references congregation(id),
	group_type_id int not null references group_type(id),
	name varchar(200) not null
);

-- The previous version of a row, stored before each update with the change's comment.
create table history (
	id serial primary key,
	table_name varchar(30) not null,
	record_id int not null,
	modified timestamp not null default now(),
	user_id int references app_user(id),
	comment text,
	data json not null
);

-- Person search: empty conditions match all; names match from the start, ignoring case; a null
-- congregation searches every congregation. Deleted persons are never found.
create function person_search_v2(p_first text, p_last text, p_birth date, p_code text, p_congregation_id int)
returns setof person language sql stable as $$
	select * from person
	where not deleted
		and (p_first is null or first_name ilike p_first || '%')
		and (p_last is null or last_name ilike p_last || '%')
		and (p_birth is null or birth_date = p_birth)
		and (p_code is null or code = p_code)
		and (p_congregation_id is null or congregation_id = p_congregation_id)
	order by last_name, first_name, birth_date
$$;
