-- Tables of the job agent under SYSTEM.SYSDBA, as the agent reads and writes them.
CREATE SCHEMA IF NOT EXISTS SYSDBA;
SET SCHEMA SYSDBA;

CREATE TABLE sysjobs(
  job_id INT AUTO_INCREMENT PRIMARY KEY,
  type VARCHAR,
  originating_server VARCHAR,
  name VARCHAR,
  enabled INT,
  description VARCHAR,
  start_step_id INT,
  owner_sid VARCHAR,
  owner_pwd VARBINARY,
  notify_level_email INT,
  operator_id INT,
  delete_level INT,
  date_created TIMESTAMP,
  date_modified TIMESTAMP,
  version_number INT,
  output_file_name VARCHAR,
  add_into_file INT
);

CREATE TABLE sysjobschedules(
  schedule_id INT AUTO_INCREMENT PRIMARY KEY,
  job_id INT,
  name VARCHAR,
  enabled INT,
  freq_type INT,
  freq_interval INT,
  freq_subday_type INT,
  freq_subday_interval INT,
  active_start_date DATE,
  active_end_date DATE,
  active_start_time TIME,
  active_end_time TIME,
  date_created TIMESTAMP
);

CREATE TABLE sysjobsteps(
  job_id INT,
  step_id INT,
  instance_id INT DEFAULT 0,
  step_name VARCHAR,
  command VARCHAR,
  subsystem VARCHAR,
  on_success_action INT,
  on_success_step_id INT,
  on_fail_action INT,
  on_fail_step_id INT,
  database_name VARCHAR,
  PRIMARY KEY(job_id, step_id)
);

CREATE TABLE sysjobhistory(
  instance_id INT AUTO_INCREMENT PRIMARY KEY,
  job_id INT,
  step_id INT,
  message VARCHAR,
  run_status INT,
  run_start_date TIMESTAMP,
  run_end_date TIMESTAMP,
  run_duration INT,
  server VARCHAR
);

CREATE TABLE sysoperators(
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR,
  enabled INT,
  email_address VARCHAR
);

CREATE TABLE sysalerts(
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR,
  message_id INT,
  severity INT,
  enabled INT,
  notification_message VARCHAR,
  database_name VARCHAR,
  job_id INT,
  members_notified INT,
  delay_between_response INT,
  description VARCHAR
);

CREATE TABLE sysnotification(
  alert_id INT,
  operator_id INT
);

CREATE TABLE sysbackups(
  id INT AUTO_INCREMENT PRIMARY KEY,
  base_id INT DEFAULT 0,
  name VARCHAR,
  type INT,
  dev_id INT,
  bak_dbid INT DEFAULT 0,
  bak_time TIMESTAMP,
  bak_level INT DEFAULT 0
);

CREATE TABLE sysdevices(
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR,
  type INT,
  dev_desc VARCHAR
);

SET SCHEMA PUBLIC;
